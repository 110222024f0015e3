package com.selradex.vgo.mod.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey

object VgoSyntaxHighlightingColors {
  val GO_KEYWORD = createTextAttributesKey("VGO_GO_KEYWORD")
  val GO_VERSION = createTextAttributesKey("VGO_GO_VERSION")
  val TOOLCHAIN_KEYWORD = createTextAttributesKey("VGO_TOOLCHAIN_KEYWORD")
  val MODULE_KEYWORD = createTextAttributesKey("VGO_MODULE_KEYWORD")
  val REQUIRE_KEYWORD = createTextAttributesKey("VGO_REQUIRE_KEYWORD")
  val REPLACE_KEYWORD = createTextAttributesKey("VGO_REPLACE_KEYWORD")
  val EXCLUDE_KEYWORD = createTextAttributesKey("VGO_EXCLUDE_KEYWORD")
  val RETRACT_KEYWORD = createTextAttributesKey("VGO_RETRACT_KEYWORD")
  val USE_KEYWORD = createTextAttributesKey("VGO_USE_KEYWORD")
  val GODEBUG_KEYWORD = createTextAttributesKey("VGO_GODEBUG_KEYWORD")
  val COMMENT = createTextAttributesKey("VGO_COMMENT")
  val BAD_CHARACTER = createTextAttributesKey("VGO_BAD_CHARACTER")
}
