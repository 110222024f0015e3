/*
 * Writes a sample main.go into the given directory for a module and hands the same text to every
 * registered onboarding tips installer, so the TIP comments in the sample can be shown as tips.
 * The file is created first, then the installers run, and the created file is returned.
 */
package com.selradex.vgo.wizard

import com.selradex.project.GoModuleBuilderBase
import com.intellij.ide.wizard.NewProjectOnboardingTips
import com.intellij.ide.wizard.OnboardingTipsInstallationInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import org.intellij.lang.annotations.Language

/**
 * Generates a Go file with pre-positioned TIP-comments inside
 * and installs the Onboarding Tips for it.
 */
object GoSampleWithOnboardingTips {
  @JvmStatic
  fun generateSampleWithOnboardingTips(module: Module, directory: VirtualFile): VirtualFile {
    // The text has its common indentation trimmed before runs of four spaces are replaced with
    // tabs, and this final string is both written to disk and passed to the installers.
    @Language("Go")
    val text = """
            package main
            
            import (
              "fmt"
            )
            
            //TIP <p>To run your code, right-click the code and select <b>Run</b>.</p> <p>Alternatively, click
            // the <icon src="AllIcons.Actions.Execute"/> icon in the gutter and select the <b>Run</b> menu item from here.</p>
            
            func main() {
              //TIP <p>Press <shortcut actionId="ShowIntentionActions"/> when your caret is at the underlined text
              // to see how GoLand suggests fixing the warning.</p><p>Alternatively, if available, click the lightbulb to view possible fixes.</p>
              s := "gopher"
              fmt.Println("Hello and welcome, %s!", s)
            
              for i := 1; i <= 5; i++ {
                //TIP <p>To start your debugging session, right-click your code in the editor and select the Debug option.</p> <p>We have set one <icon src="AllIcons.Debugger.Db_set_breakpoint"/> breakpoint
                // for you, but you can always add more by pressing <shortcut actionId="ToggleLineBreakpoint"/>.</p>
                fmt.Println("i =", 100/i)
              }
            }""".trimIndent()
      .replace("    ", "\t")
    val fileName = "main.go"
    val file = GoModuleBuilderBase.createFile(fileName, text, directory, module)
    // The lambda gets a text to search and returns the offset of the loop's print statement, which
    // the TIP above it describes as having a breakpoint, or null when that text is absent.
    val tipInstallInfo = OnboardingTipsInstallationInfo(text, fileName) { toFind ->
      val offset = toFind.indexOf("fmt.Println(\"i")
      if (offset >= 0)
        offset
      else
        null
    }

    for (installer in NewProjectOnboardingTips.EP_NAME.extensionList) {
      installer.installTips(module.project, tipInstallInfo)
    }
    return file
  }
}
