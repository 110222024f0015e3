// Stands in for the IntelliJ Platform API: languages.
package com.intellij.lang

open class Language(val id: String) {
  override fun toString() = "Language: $id"
}
