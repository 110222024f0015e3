// Platform API stand-in.
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(val externalName: String) {
  override fun toString() = externalName

  companion object {
    /**
     * Each call makes a new key, and keys with the same name are not equal, whereas the platform
     * reuses one key per name.
     */
    fun createTextAttributesKey(externalName: String) = TextAttributesKey(externalName)
  }
}
