/*
 * Element types for go.mod: one for each directive keyword, plus the version, identifier, string
 * and punctuation tokens.
 */
package com.selradex.vgo.mod.psi

import com.selradex.vgo.mod.*

object VgoTypes {
  val GO = VgoTokenType("go")
  val GO_VERSION = VgoTokenType("GO_VERSION")
  val TOOLCHAIN = VgoTokenType("toolchain")
  val MODULE = VgoTokenType("module")
  val REQUIRE = VgoTokenType("require")
  val REPLACE = VgoTokenType("replace")
  val EXCLUDE = VgoTokenType("exclude")
  val RETRACT = VgoTokenType("retract")
  val USE = VgoTokenType("use")
  val GODEBUG = VgoTokenType("godebug")
  val IDENTIFIER = VgoTokenType("IDENTIFIER")
  val STRING = VgoTokenType("STRING")
  val ARROW = VgoTokenType("=>")
  val LPAREN = VgoTokenType("(")
  val RPAREN = VgoTokenType(")")
  val LBRACK = VgoTokenType("[")
  val RBRACK = VgoTokenType("]")
  val COMMA = VgoTokenType(",")

  // Keyed by debug name, which is the keyword text, so the lexer maps the word require straight to
  // REQUIRE; the lexer's PUNCTUATION map is built the same way.
  val DIRECTIVES = listOf(GO, TOOLCHAIN, MODULE, REQUIRE, REPLACE, EXCLUDE, RETRACT, USE, GODEBUG).associateBy { it.debugName }
}
