/*
 * Holds the text attribute keys for go.mod highlighting: one per keyword kind, plus keys for the
 * version, comments and bad characters.
 */
package com.selradex.vgo.mod.highlighting

import com.intellij.openapi.editor.colors.*
import kotlin.properties.*

object VgoSyntaxHighlightingColors {
  // Each property that delegates to key gets one key, made when the delegate is provided and named
  // VGO_ plus the property name, e.g. GO_KEYWORD becomes VGO_GO_KEYWORD; every later read returns
  // that same key.
  private val key = PropertyDelegateProvider<Any, ReadOnlyProperty<Any, TextAttributesKey>> { _, p -> TextAttributesKey.createTextAttributesKey("VGO_${p.name}").let { ReadOnlyProperty { _, _ -> it } } }
  val GO_KEYWORD by key
  val GO_VERSION by key
  val TOOLCHAIN_KEYWORD by key
  val MODULE_KEYWORD by key
  val REQUIRE_KEYWORD by key
  val REPLACE_KEYWORD by key
  val EXCLUDE_KEYWORD by key
  val RETRACT_KEYWORD by key
  val USE_KEYWORD by key
  val GODEBUG_KEYWORD by key
  val COMMENT by key
  val BAD_CHARACTER by key
}
