// Platform API stand-in.
package com.intellij.openapi.options

import com.intellij.openapi.components.*
import com.intellij.openapi.project.*

@Service
class ShowSettingsUtil {
  // Prints the class name instead of opening the settings dialog.
  fun showSettingsDialog(project: Project?, configurableClass: Class<*>) = println("Settings: ${configurableClass.simpleName}")
}
