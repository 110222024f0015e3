package com.selradex.vgo.mod

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType

object VgoLanguage : Language("go.mod")

object VgoFileType : LanguageFileType(VgoLanguage) {
  override val name = "go.mod"
}
