package com.selradex.lexer

import com.selradex.psi.GoTokenTypes as T
import com.intellij.lexer.*
import com.intellij.psi.*
import com.intellij.psi.tree.*

class GoLexer : Lexer() {
  private var last: IElementType? = null

  override fun lex(start: Int): Pair<IElementType, Int> {
    var pos = start
    val c = buffer[pos]
    fun at(s: String) = buffer.startsWith(s, pos)
    fun skipTo(stop: String, quoted: Boolean = false) {
      pos++
      while (pos < end && !at(stop) && !(quoted && buffer[pos] == '\n')) pos += if (quoted && buffer[pos] == '\\') 2 else 1
      pos = minOf(pos + stop.length, end)
    }
    val type: IElementType = when {
      c == '\n' && last in SEMICOLON_AFTER -> { pos++; T[";"] }
      c.isWhitespace() -> { while (pos < end && buffer[pos].isWhitespace() && buffer[pos] != '\n') pos++; if (pos == start) pos++; TokenType.WHITE_SPACE }
      at("//") -> { while (pos < end && buffer[pos] != '\n') pos++; T.LINE_COMMENT }
      at("/*") -> { pos++; skipTo("*/"); T.MULTILINE_COMMENT }
      c == '"' -> { skipTo("\"", true); T.STRING }
      c == '`' -> { skipTo("`"); T.RAW_STRING }
      c == '\'' -> { skipTo("'", true); T.CHAR }
      c.isLetter() || c == '_' -> {
        while (pos < end && (buffer[pos].isLetterOrDigit() || buffer[pos] == '_')) pos++
        T.KEYWORDS[buffer.substring(start, pos)] ?: T.IDENTIFIER
      }
      c.isDigit() || c == '.' && pos + 1 < end && buffer[pos + 1].isDigit() -> {
        while (pos < end && (buffer[pos].isLetterOrDigit() || buffer[pos] in "._" || buffer[pos] in "+-" && buffer[pos - 1] in "eEpP")) pos++
        T.NUMBER
      }
      else -> {
        val op = T.OPERATORS.keys.firstOrNull(::at)
        pos += op?.length ?: 1
        op?.let(T.OPERATORS::getValue) ?: TokenType.BAD_CHARACTER
      }
    }
    if (type != TokenType.WHITE_SPACE && type != T.LINE_COMMENT && type != T.MULTILINE_COMMENT) last = type
    return type to pos
  }

  private companion object {
    val SEMICOLON_AFTER = setOf(T.IDENTIFIER, T.STRING, T.RAW_STRING, T.CHAR, T.NUMBER, T["return"], T["break"], T["continue"], T["fallthrough"],
      T[")"], T["]"], T["}"], T["++"], T["--"])
  }
}
