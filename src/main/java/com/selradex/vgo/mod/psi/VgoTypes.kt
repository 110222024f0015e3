package com.selradex.vgo.mod.psi

import com.selradex.vgo.mod.VgoTokenType

object VgoTypes {
  @JvmField val GO = VgoTokenType("go")
  @JvmField val GO_VERSION = VgoTokenType("GO_VERSION")
  @JvmField val TOOLCHAIN = VgoTokenType("toolchain")
  @JvmField val MODULE = VgoTokenType("module")
  @JvmField val REQUIRE = VgoTokenType("require")
  @JvmField val REPLACE = VgoTokenType("replace")
  @JvmField val EXCLUDE = VgoTokenType("exclude")
  @JvmField val RETRACT = VgoTokenType("retract")
  @JvmField val USE = VgoTokenType("use")
  @JvmField val GODEBUG = VgoTokenType("godebug")
  @JvmField val IDENTIFIER = VgoTokenType("IDENTIFIER")
  @JvmField val STRING = VgoTokenType("STRING")
  @JvmField val ARROW = VgoTokenType("=>")
  @JvmField val LPAREN = VgoTokenType("(")
  @JvmField val RPAREN = VgoTokenType(")")
  @JvmField val LBRACK = VgoTokenType("[")
  @JvmField val RBRACK = VgoTokenType("]")
  @JvmField val COMMA = VgoTokenType(",")

  /** The directives, each a keyword only as the first word of a line outside a block. */
  val DIRECTIVES = listOf(GO, TOOLCHAIN, MODULE, REQUIRE, REPLACE, EXCLUDE, RETRACT, USE, GODEBUG).associateBy { it.debugName }
}
