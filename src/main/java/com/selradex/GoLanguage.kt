package com.selradex

import com.intellij.lang.*
import com.intellij.openapi.fileTypes.*
import com.intellij.psi.tree.*

object GoLanguage : Language("go")

/** Used bare and as GoFileType.INSTANCE: the companion is the file type, named INSTANCE. */
class GoFileType private constructor() {
  companion object INSTANCE : LanguageFileType(GoLanguage) {
    override val name = "Go"
  }
}

object GoFileElementType : IFileElementType(GoLanguage)
