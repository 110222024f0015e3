/*
 * Defines the Go token element types: literal and comment tokens, one type per keyword and per
 * operator spelling keyed by its text, and token sets for assignment, binary and unary operators
 * and the two string kinds. Lookup by text tries keywords first, then operators.
 */
package com.selradex.psi

import com.selradex.*
import com.intellij.psi.tree.*

class GoTokenType(debugName: String) : IElementType(debugName, GoLanguage)

object GoTokenTypes {
  val IDENTIFIER = GoTokenType("IDENTIFIER")
  val STRING = GoTokenType("STRING")
  val RAW_STRING = GoTokenType("RAW_STRING")
  val CHAR = GoTokenType("CHAR")
  val NUMBER = GoTokenType("NUMBER")
  val LINE_COMMENT = GoTokenType("LINE_COMMENT")
  val MULTILINE_COMMENT = GoTokenType("MULTILINE_COMMENT")

  // Each keyword text maps to its own token type, which uses that text as its debug name.
  val KEYWORDS = ("break case chan const continue default defer else fallthrough for func go goto if import interface map " +
    "package range return select struct switch type var").split(' ').associateWith(::GoTokenType)

  /** Longest first, so the lexer takes the longest operator that matches. */
  val OPERATORS = "... <<= >>= &^= && || <- ++ -- == != <= >= := += -= *= /= %= &= |= ^= << >> &^ + - * / % & | ^ < > = ! ( ) [ ] { } , ; . : ~"
    .split(' ').associateWith(::GoTokenType)

  // Throws NoSuchElementException through getValue when text is neither a keyword nor a listed
  // operator.
  operator fun get(text: String) = KEYWORDS[text] ?: OPERATORS.getValue(text)

  // Declared after KEYWORDS and OPERATORS so that get can resolve each spelling during object
  // initialization. Every spelling listed here must exist in OPERATORS.
  val ASSIGN_OPS = TokenSet.create(*"= += -= *= /= %= &= |= ^= <<= >>= &^=".split(' ').map(::get).toTypedArray())
  val BINARY_OPS = TokenSet.create(*"&& || == != < <= > >= + - | ^ * / % << >> & &^".split(' ').map(::get).toTypedArray())
  val UNARY_OPS = TokenSet.create(*"+ - ! ^ * & <- ~".split(' ').map(::get).toTypedArray())
  val STRINGS = TokenSet.create(STRING, RAW_STRING)
}
