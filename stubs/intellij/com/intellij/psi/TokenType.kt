// Stands in for the IntelliJ Platform API: the token types every language shares.
package com.intellij.psi

import com.intellij.psi.tree.IElementType

object TokenType {
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE", null)
  @JvmField val BAD_CHARACTER = IElementType("BAD_CHARACTER", null)
}
