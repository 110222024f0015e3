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

  val KEYWORDS = ("break case chan const continue default defer else fallthrough for func go goto if import interface map " +
    "package range return select struct switch type var").split(' ').associateWith(::GoTokenType)
  private fun keyword(text: String) = KEYWORDS.getValue(text)
  val BREAK = keyword("break")
  val CASE = keyword("case")
  val CHAN = keyword("chan")
  val CONST = keyword("const")
  val CONTINUE = keyword("continue")
  val DEFAULT = keyword("default")
  val FALLTHROUGH = keyword("fallthrough")
  val FUNC = keyword("func")
  val IMPORT = keyword("import")
  val INTERFACE = keyword("interface")
  val MAP = keyword("map")
  val PACKAGE = keyword("package")
  val RANGE = keyword("range")
  val RETURN = keyword("return")
  val STRUCT = keyword("struct")
  val TYPE = keyword("type")
  val VAR = keyword("var")

  /** Longest first, so the lexer takes the longest operator that matches. */
  val OPERATORS = "... <<= >>= &^= && || <- ++ -- == != <= >= := += -= *= /= %= &= |= ^= << >> &^ + - * / % & | ^ < > = ! ( ) [ ] { } , ; . : ~"
    .split(' ').associateWith(::GoTokenType)
  private fun op(text: String) = OPERATORS.getValue(text)
  val TRIPLE_DOT = op("...")
  val LPAREN = op("(")
  val RPAREN = op(")")
  val LBRACK = op("[")
  val RBRACK = op("]")
  val LBRACE = op("{")
  val RBRACE = op("}")
  val COMMA = op(",")
  val SEMICOLON = op(";")
  val DOT = op(".")
  val COLON = op(":")
  val VAR_ASSIGN = op(":=")
  val ASSIGN = op("=")
  val MUL = op("*")
  val SEND_CHANNEL = op("<-")
  val INC = op("++")
  val DEC = op("--")

  val ASSIGN_OPS = TokenSet.create(ASSIGN, *"+= -= *= /= %= &= |= ^= <<= >>= &^=".split(' ').map(::op).toTypedArray())
  val BINARY_OPS = TokenSet.create(*"&& || == != < <= > >= + - | ^ * / % << >> & &^".split(' ').map(::op).toTypedArray())
  val UNARY_OPS = TokenSet.create(*"+ - ! ^ * & <- ~".split(' ').map(::op).toTypedArray())
  val STRINGS = TokenSet.create(STRING, RAW_STRING)
}
