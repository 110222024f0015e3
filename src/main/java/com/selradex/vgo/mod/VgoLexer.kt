/*
 * Tokenizes go.mod text one token per lex call, matching TOKEN at the given offset and then
 * classing the matched text. Three state bits carried between calls make a word a directive only
 * at line start outside parentheses, and make the word after go a version. VgoParserDefinition
 * uses this lexer, and VgoFile reads the token types it emits.
 */
package com.selradex.vgo.mod

import com.selradex.vgo.mod.psi.*
import com.intellij.lexer.*
import com.intellij.psi.*
import com.intellij.psi.tree.*

class VgoLexer : Lexer() {
  override fun lex(start: Int): Pair<IElementType, Int> {
    val text = TOKEN.matchAt(buffer, start)!!.value
    val type = when {
      text.isBlank() -> TokenType.WHITE_SPACE
      text.startsWith("//") -> VgoTokenTypes.COMMENT
      text[0] in "\"`" -> VgoTypes.STRING
      text in PUNCTUATION -> PUNCTUATION.getValue(text)
      !WORD.matches(text) -> TokenType.BAD_CHARACTER
      // Example: in "require (\n\tgo v1\n)" the inner go stays IDENTIFIER, because IN_BLOCK is
      // still set after the newline.
      state and (MID_LINE or IN_BLOCK) == 0 && text in VgoTypes.DIRECTIVES -> VgoTypes.DIRECTIVES.getValue(text)
      state and AFTER_GO != 0 -> VgoTypes.GO_VERSION
      else -> VgoTypes.IDENTIFIER
    }
    // A token is mid-line unless it is whitespace that holds a newline or starts a line; so in "go
    // 1.21" AFTER_GO survives the space, and 1.21 lexes as GO_VERSION.
    val midLine = type != TokenType.WHITE_SPACE || state and MID_LINE != 0 && '\n' !in text
    state = (if (type == VgoTypes.LPAREN || state and IN_BLOCK != 0 && type != VgoTypes.RPAREN) IN_BLOCK else 0) or
      (if (midLine) MID_LINE else 0) or
      (if (type == VgoTypes.GO || type == TokenType.WHITE_SPACE && midLine && state and AFTER_GO != 0) AFTER_GO else 0)
    return type to start + text.length
  }

  private companion object {
    const val IN_BLOCK = 1
    const val MID_LINE = 2
    const val AFTER_GO = 4
    val PUNCTUATION = listOf(VgoTypes.ARROW, VgoTypes.LPAREN, VgoTypes.RPAREN, VgoTypes.LBRACK, VgoTypes.RBRACK, VgoTypes.COMMA).associateBy { it.debugName }
    /**
     * The lookahead stops a word before "=>", so "a=>b" lexes as a, ARROW, b.
     */
    val WORD = Regex("""((?!=>)[\w.~+\-/!@=:%])+""")
    /**
     * The final "." lets any other single character become a BAD_CHARACTER token; an unterminated
     * quoted string ends at its line, and an unterminated raw string runs to the end of the text.
     */
    val TOKEN = Regex("""\s+|//[^\n]*|"[^"\\\n]*(\\.[^"\\\n]*)*"?|`[^`]*`?|=>|$WORD|.""")
  }
}
