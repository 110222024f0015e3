// Platform API stand-in.
package com.intellij.lexer

import com.intellij.psi.tree.*

abstract class Lexer {
  protected var buffer: CharSequence = ""
  protected var state = 0
  var tokenType: IElementType? = null
    private set
  var tokenStart = 0
    private set
  var tokenEnd = 0
    private set

  // Always starts at offset 0 with state 0, unlike the platform's start, which can also take a
  // range and an initial state.
  fun start(buffer: CharSequence) {
    this.buffer = buffer
    state = 0
    tokenEnd = 0
    advance()
  }

  fun advance() {
    tokenStart = tokenEnd
    tokenType = if (tokenStart < buffer.length) lex(tokenStart).let { (type, tokenEnd) -> this.tokenEnd = tokenEnd; type } else null
  }

  protected abstract fun lex(start: Int): Pair<IElementType, Int>
}
