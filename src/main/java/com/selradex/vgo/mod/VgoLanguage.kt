package com.selradex.vgo.mod

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType

object VgoLanguage : Language("go.mod")

/**
 * go.mod and go.work files.
 */
object VgoFileType : LanguageFileType(VgoLanguage) {
  override val name = "go.mod"
}
