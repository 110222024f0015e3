/*
 * Declares the Go language, its file type named "Go", and the element type of a Go file's root.
 */
package com.selradex

import com.intellij.lang.*
import com.intellij.openapi.fileTypes.*
import com.intellij.psi.tree.*

object GoLanguage : Language("go")

object GoFileType : LanguageFileType(GoLanguage) {
  override val name = "Go"
}

object GoFileElementType : IFileElementType(GoLanguage)
