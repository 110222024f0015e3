package com.selradex.vgo.mod

import com.selradex.vgo.mod.psi.*
import com.intellij.lexer.*
import com.intellij.psi.*
import com.intellij.psi.tree.*

/**
 * Lexes go.mod and go.work text. The state holds three flags: inside a parenthesized block, past
 * the first word of the line, and right after the `go` directive (whose argument is GO_VERSION).
 */
class VgoLexer : Lexer() {
  override fun lex(start: Int): Pair<IElementType, Int> {
    var pos = start
    val c = buffer[pos]
    fun at(s: String) = buffer.startsWith(s, pos)
    fun skipWhile(p: (Char) -> Boolean) { while (pos < end && p(buffer[pos])) pos++ }
    val inBlock = state and IN_BLOCK != 0
    var type: IElementType = TokenType.BAD_CHARACTER
    var midLine = true
    when {
      c.isWhitespace() -> {
        skipWhile(Char::isWhitespace)
        type = TokenType.WHITE_SPACE
        midLine = state and MID_LINE != 0 && '\n' !in buffer.subSequence(start, pos)
      }
      at("//") -> { skipWhile { it != '\n' }; type = VgoTokenTypes.COMMENT }
      c == '"' -> {
        pos++
        while (pos < end && buffer[pos] != '"' && buffer[pos] != '\n') pos += if (buffer[pos] == '\\') 2 else 1
        pos = minOf(pos + 1, end)
        type = VgoTypes.STRING
      }
      c == '`' -> { pos++; skipWhile { it != '`' }; pos = minOf(pos + 1, end); type = VgoTypes.STRING }
      at("=>") -> { pos += 2; type = VgoTypes.ARROW }
      c == '(' -> { pos++; type = VgoTypes.LPAREN }
      c == ')' -> { pos++; type = VgoTypes.RPAREN }
      c == '[' -> { pos++; type = VgoTypes.LBRACK }
      c == ']' -> { pos++; type = VgoTypes.RBRACK }
      c == ',' -> { pos++; type = VgoTypes.COMMA }
      isWordChar(c) -> {
        while (pos < end && isWordChar(buffer[pos]) && !at("=>")) pos++
        val word = buffer.substring(start, pos)
        type = when {
          state and (MID_LINE or IN_BLOCK) == 0 && word in VgoTypes.DIRECTIVES -> VgoTypes.DIRECTIVES.getValue(word)
          state and AFTER_GO != 0 -> VgoTypes.GO_VERSION
          else -> VgoTypes.IDENTIFIER
        }
      }
      else -> pos++
    }
    state = (if (type == VgoTypes.LPAREN || inBlock && type != VgoTypes.RPAREN) IN_BLOCK else 0) or
      (if (midLine) MID_LINE else 0) or
      (if (type == VgoTypes.GO || type == TokenType.WHITE_SPACE && midLine && state and AFTER_GO != 0) AFTER_GO else 0)
    return type to pos
  }

  private fun isWordChar(c: Char) = c.isLetterOrDigit() || c in "._~+-/!@=:%"

  private companion object {
    const val IN_BLOCK = 1
    const val MID_LINE = 2
    const val AFTER_GO = 4
  }
}
