// Platform API stand-in.
package com.intellij.openapi.options.advanced

import com.intellij.openapi.components.*

object AdvancedSettings {
  // Always returns the declared default and ignores any user setting.
  fun getBoolean(id: String): Boolean =
    ExtensionBean.of("com.intellij.advancedSetting").find { it.attribute("id") == id }?.attribute("default")?.toBooleanStrict()
    ?: error("no advanced setting $id")
}
