// Stands in for the IntelliJ Platform API: the lexer a highlighter or parser runs.
package com.intellij.lexer

import com.intellij.psi.tree.IElementType

abstract class Lexer {
  /** Starts lexing buffer from startOffset to endOffset in the given state. */
  abstract fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int)

  fun start(buffer: CharSequence) = start(buffer, 0, buffer.length, 0)

  abstract val state: Int

  /** The current token's type; null at the end. */
  abstract val tokenType: IElementType?
  abstract val tokenStart: Int
  abstract val tokenEnd: Int

  abstract fun advance()
}
