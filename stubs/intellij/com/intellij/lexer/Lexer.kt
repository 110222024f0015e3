// Platform API stand-in.
package com.intellij.lexer

import com.intellij.psi.tree.*

abstract class Lexer {
  protected var buffer: CharSequence = ""
  protected var end = 0
  protected var state = 0
  var tokenType: IElementType? = null
    private set
  var tokenStart = 0
    private set
  var tokenEnd = 0
    private set

  fun start(buffer: CharSequence, startOffset: Int = 0, endOffset: Int = buffer.length, initialState: Int = 0) {
    this.buffer = buffer
    end = endOffset
    state = initialState
    tokenEnd = startOffset
    advance()
  }

  fun advance() {
    tokenStart = tokenEnd
    tokenType = if (tokenStart < end) lex(tokenStart).let { (type, tokenEnd) -> this.tokenEnd = tokenEnd; type } else null
  }

  protected abstract fun lex(start: Int): Pair<IElementType, Int>
}
