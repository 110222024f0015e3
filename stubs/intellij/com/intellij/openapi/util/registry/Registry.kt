// Platform API stand-in.
package com.intellij.openapi.util.registry

import com.intellij.openapi.components.*

class RegistryValue(private val key: String, private val defaultValue: String) {
  // Only a system property overrides the starred default.
  val selectedOption: String?
    get() = System.getProperty(key) ?: defaultValue.removeSurrounding("[", "]").split('|').find { it.endsWith('*') }?.removeSuffix("*")
}

object Registry {
  fun get(key: String) = RegistryValue(key, ExtensionBean.of("com.intellij.registryKey").find { it.attribute("key") == key }?.attribute("defaultValue") ?: error("no registry key $key"))
}
