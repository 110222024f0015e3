// Platform API stand-in.
package com.intellij.psi.codeStyle

import com.intellij.openapi.components.*
import com.intellij.openapi.project.*
import java.util.concurrent.*

class CodeStyleSettings {
  private val custom = ConcurrentHashMap<Class<*>, Any>()

  fun <T : Any> getCustomSettings(cls: Class<T>): T = cls.cast(custom.getOrPut(cls) { cls.getDeclaredConstructor().newInstance() })
}

@Service(Service.Level.PROJECT)
class CodeStyleSettingsManager {
  val settings = CodeStyleSettings()

  /**
   * Only prints a line here, whereas the platform notifies its code style listeners.
   */
  fun notifyCodeStyleSettingsChanged() = println("Code style settings changed")

  companion object {
    fun getInstance(project: Project): CodeStyleSettingsManager = project.service()
  }
}
