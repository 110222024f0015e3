/*
 * Supplies editor colors for the module-file language. The IDE runs VgoLexer over the text and
 * asks getTokenHighlights for each token type, which answers from a map filled once at
 * construction. Keywords, versions, comments and bad characters get their own attribute keys; any
 * other token type finds no entry.
 */
package com.selradex.vgo.mod.highlighting

import com.selradex.vgo.mod.VgoLexer
import com.selradex.vgo.mod.VgoTokenTypes
import com.selradex.vgo.mod.psi.VgoTypes
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

class VgoSyntaxHighlighter : SyntaxHighlighterBase() {

  /**
   * Per-instance map from each token type to the single attribute key it is shown with; it is only
   * read after init.
   */
  private val attributes: HashMap<IElementType, TextAttributesKey> = HashMap()

  /**
   * fillMap stores each given token type under the given key, so a type listed twice would keep
   * the later key.
   */
  init {
    fillMap(attributes, VgoSyntaxHighlightingColors.GO_KEYWORD, VgoTypes.GO)
    fillMap(attributes, VgoSyntaxHighlightingColors.GO_VERSION, VgoTypes.GO_VERSION)
    fillMap(attributes, VgoSyntaxHighlightingColors.TOOLCHAIN_KEYWORD, VgoTypes.TOOLCHAIN)
    fillMap(attributes, VgoSyntaxHighlightingColors.MODULE_KEYWORD, VgoTypes.MODULE)
    fillMap(attributes, VgoSyntaxHighlightingColors.REQUIRE_KEYWORD, VgoTypes.REQUIRE)
    fillMap(attributes, VgoSyntaxHighlightingColors.REPLACE_KEYWORD, VgoTypes.REPLACE)
    fillMap(attributes, VgoSyntaxHighlightingColors.EXCLUDE_KEYWORD, VgoTypes.EXCLUDE)
    fillMap(attributes, VgoSyntaxHighlightingColors.RETRACT_KEYWORD, VgoTypes.RETRACT)
    fillMap(attributes, VgoSyntaxHighlightingColors.USE_KEYWORD, VgoTypes.USE)
    fillMap(attributes, VgoSyntaxHighlightingColors.GODEBUG_KEYWORD, VgoTypes.GODEBUG)
    fillMap(attributes, VgoSyntaxHighlightingColors.COMMENT, VgoTokenTypes.COMMENT)
    fillMap(attributes, VgoSyntaxHighlightingColors.BAD_CHARACTER, TokenType.BAD_CHARACTER)
  }

  /**
   * Returns a fresh lexer per call, so no lexer state is shared between highlighting passes.
   */
  override fun getHighlightingLexer(): VgoLexer = VgoLexer()

  override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> {
    // pack turns a missing entry (null) into an empty array, which leaves that token with default
    // text styling.
    return pack(attributes[tokenType])
  }
}
