// Platform API stand-in.
package com.intellij.application.options

import com.intellij.openapi.project.*
import com.intellij.psi.codeStyle.*

object CodeStyle {
  fun getSettings(project: Project) = CodeStyleSettingsManager.getInstance(project).settings
}
