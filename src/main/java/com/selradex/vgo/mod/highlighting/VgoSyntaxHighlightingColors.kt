package com.selradex.vgo.mod.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey

object VgoSyntaxHighlightingColors {
  @JvmField val GO_KEYWORD = createTextAttributesKey("VGO_GO_KEYWORD")
  @JvmField val GO_VERSION = createTextAttributesKey("VGO_GO_VERSION")
  @JvmField val TOOLCHAIN_KEYWORD = createTextAttributesKey("VGO_TOOLCHAIN_KEYWORD")
  @JvmField val MODULE_KEYWORD = createTextAttributesKey("VGO_MODULE_KEYWORD")
  @JvmField val REQUIRE_KEYWORD = createTextAttributesKey("VGO_REQUIRE_KEYWORD")
  @JvmField val REPLACE_KEYWORD = createTextAttributesKey("VGO_REPLACE_KEYWORD")
  @JvmField val EXCLUDE_KEYWORD = createTextAttributesKey("VGO_EXCLUDE_KEYWORD")
  @JvmField val RETRACT_KEYWORD = createTextAttributesKey("VGO_RETRACT_KEYWORD")
  @JvmField val USE_KEYWORD = createTextAttributesKey("VGO_USE_KEYWORD")
  @JvmField val GODEBUG_KEYWORD = createTextAttributesKey("VGO_GODEBUG_KEYWORD")
  @JvmField val COMMENT = createTextAttributesKey("VGO_COMMENT")
  @JvmField val BAD_CHARACTER = createTextAttributesKey("VGO_BAD_CHARACTER")
}
