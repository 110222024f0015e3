/*
 * Splits Go source into tokens one at a time: lex takes the TOKEN match at the offset, else an
 * operator spelling, else a single character, then classifies that text. It remembers the last
 * significant token, so a newline after an identifier, literal, closing bracket, ++, --, return,
 * break, continue or fallthrough becomes a ';' token, following Go's semicolon rule.
 */
package com.selradex.lexer

import com.selradex.psi.GoTokenTypes as T
import com.intellij.lexer.*
import com.intellij.psi.*
import com.intellij.psi.tree.*

class GoLexer : Lexer() {
  private var last: IElementType? = null

  override fun lex(start: Int): Pair<IElementType, Int> {
    val text = TOKEN.matchAt(buffer, start)?.value ?: T.OPERATORS.keys.firstOrNull { buffer.startsWith(it, start) } ?: buffer[start].toString()
    val c = text[0]
    val type = when {
      text == "\n" && last in SEMICOLON_AFTER -> T[";"]
      c.isWhitespace() -> TokenType.WHITE_SPACE
      text.startsWith("//") -> T.LINE_COMMENT
      text.startsWith("/*") -> T.MULTILINE_COMMENT
      c == '"' -> T.STRING
      c == '`' -> T.RAW_STRING
      c == '\'' -> T.CHAR
      c.isLetter() || c == '_' -> T.KEYWORDS[text] ?: T.IDENTIFIER
      c.isDigit() || c == '.' && text.getOrNull(1)?.isDigit() == true -> T.NUMBER
      else -> T.OPERATORS[text] ?: TokenType.BAD_CHARACTER
    }
    // Whitespace and comments leave last unchanged, so in "x // note" followed by a newline the
    // newline still becomes ';'.
    if (type != TokenType.WHITE_SPACE && type != T.LINE_COMMENT && type != T.MULTILINE_COMMENT) last = type
    return type to start + text.length
  }

  private companion object {
    val TOKEN = Regex("""\n|[^\S\n]+|//[^\n]*|/\*[\s\S]*?(\*/|\z)|"[^"\\\n]*(\\.[^"\\\n]*)*"?|`[^`]*`?|'[^'\\\n]*(\\.[^'\\\n]*)*'?|[\p{L}_][\p{L}\p{N}_]*|\.?\d([\p{L}\p{N}._]|(?<=[eEpP])[+-])*""")
    val SEMICOLON_AFTER = setOf(T.IDENTIFIER, T.STRING, T.RAW_STRING, T.CHAR, T.NUMBER, T["return"], T["break"], T["continue"], T["fallthrough"],
      T[")"], T["]"], T["}"], T["++"], T["--"])
  }
}
