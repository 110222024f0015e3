// Platform API stand-in.
package com.intellij.ide.wizard

import com.intellij.openapi.extensions.*
import com.intellij.openapi.project.*

class OnboardingTipsInstallationInfo(val simpleSampleText: String, val fileName: String, val offsetForBreakpoint: (CharSequence) -> Int?)

fun interface NewProjectOnboardingTips {
  fun installTips(project: Project, simpleSampleInfo: OnboardingTipsInstallationInfo)

  companion object {
    val EP_NAME = ExtensionPointName<NewProjectOnboardingTips>("com.intellij.newProjectOnboardingTips")
  }
}
