/*
 * Declares the go.mod language and the file type that carries it.
 */
package com.selradex.vgo.mod

import com.intellij.lang.*
import com.intellij.openapi.fileTypes.*

object VgoLanguage : Language("go.mod")

object VgoFileType : LanguageFileType(VgoLanguage) {
  override val name = "go.mod"
}
