/*
 * Generates the Go sample in a new module's content root. It checks that the one onboarding tips
 * installer gets the text written to main.go and a breakpoint offset that lands on the fmt.Println
 * line.
 */
package com.selradex.vgo.wizard

import com.selradex.*
import com.intellij.ide.wizard.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GoSampleWithOnboardingTipsTest {
  @Test
  fun `the sample is written into the folder and each installer gets its text and breakpoint place`() {
    val tips = ArrayList<OnboardingTipsInstallationInfo>()
    // The extension only records each info it receives.
    NewProjectOnboardingTips.EP_NAME.registerExtension { _, info -> tips += info }
    val module = testProject().modules.single()
    val file = GoSampleWithOnboardingTips.generateSampleWithOnboardingTips(module, module.contentRoot)
    val text = tips.single().simpleSampleText
    assertEquals(listOf(module.contentRoot.findChild("main.go"), text), listOf(file, String(file.contentsToByteArray())))
    assertTrue(text.substring(tips.single().offsetForBreakpoint(text)!!).startsWith("fmt.Println(\"i ="))
  }
}
