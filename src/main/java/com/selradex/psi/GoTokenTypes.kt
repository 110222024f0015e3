package com.selradex.psi

import com.selradex.GoLanguage
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

class GoTokenType(debugName: String) : IElementType(debugName, GoLanguage)

object GoTokenTypes {
  @JvmField val IDENTIFIER = GoTokenType("IDENTIFIER")
  @JvmField val STRING = GoTokenType("STRING")
  @JvmField val RAW_STRING = GoTokenType("RAW_STRING")
  @JvmField val CHAR = GoTokenType("CHAR")
  @JvmField val NUMBER = GoTokenType("NUMBER")
  @JvmField val LINE_COMMENT = GoTokenType("LINE_COMMENT")
  @JvmField val MULTILINE_COMMENT = GoTokenType("MULTILINE_COMMENT")

  val KEYWORDS = ("break case chan const continue default defer else fallthrough for func go goto if import interface map " +
    "package range return select struct switch type var").split(' ').associateWith(::GoTokenType)
  private fun keyword(text: String) = KEYWORDS.getValue(text)
  @JvmField val BREAK = keyword("break")
  @JvmField val CASE = keyword("case")
  @JvmField val CHAN = keyword("chan")
  @JvmField val CONST = keyword("const")
  @JvmField val CONTINUE = keyword("continue")
  @JvmField val DEFAULT = keyword("default")
  @JvmField val FALLTHROUGH = keyword("fallthrough")
  @JvmField val FUNC = keyword("func")
  @JvmField val IMPORT = keyword("import")
  @JvmField val INTERFACE = keyword("interface")
  @JvmField val MAP = keyword("map")
  @JvmField val PACKAGE = keyword("package")
  @JvmField val RANGE = keyword("range")
  @JvmField val RETURN = keyword("return")
  @JvmField val STRUCT = keyword("struct")
  @JvmField val TYPE = keyword("type")
  @JvmField val VAR = keyword("var")

  /** Longest first, so the lexer takes the longest operator that matches. */
  val OPERATORS = "... <<= >>= &^= && || <- ++ -- == != <= >= := += -= *= /= %= &= |= ^= << >> &^ + - * / % & | ^ < > = ! ( ) [ ] { } , ; . : ~"
    .split(' ').associateWith(::GoTokenType)
  private fun op(text: String) = OPERATORS.getValue(text)
  @JvmField val TRIPLE_DOT = op("...")
  @JvmField val LPAREN = op("(")
  @JvmField val RPAREN = op(")")
  @JvmField val LBRACK = op("[")
  @JvmField val RBRACK = op("]")
  @JvmField val LBRACE = op("{")
  @JvmField val RBRACE = op("}")
  @JvmField val COMMA = op(",")
  @JvmField val SEMICOLON = op(";")
  @JvmField val DOT = op(".")
  @JvmField val COLON = op(":")
  @JvmField val VAR_ASSIGN = op(":=")
  @JvmField val ASSIGN = op("=")
  @JvmField val MUL = op("*")
  @JvmField val BIT_AND = op("&")
  @JvmField val SEND_CHANNEL = op("<-")
  @JvmField val INC = op("++")
  @JvmField val DEC = op("--")

  val ASSIGN_OPS = TokenSet.create(ASSIGN, *"+= -= *= /= %= &= |= ^= <<= >>= &^=".split(' ').map(::op).toTypedArray())
  val BINARY_OPS = TokenSet.create(*"&& || == != < <= > >= + - | ^ * / % << >> & &^".split(' ').map(::op).toTypedArray())
  val UNARY_OPS = TokenSet.create(*"+ - ! ^ * & <- ~".split(' ').map(::op).toTypedArray())
  val STRINGS = TokenSet.create(STRING, RAW_STRING)
}
