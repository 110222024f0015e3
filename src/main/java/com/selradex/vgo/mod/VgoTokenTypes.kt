package com.selradex.vgo.mod

import com.intellij.psi.tree.IElementType

class VgoTokenType(debugName: String) : IElementType(debugName, VgoLanguage)

object VgoTokenTypes {
  val COMMENT = VgoTokenType("VGO_COMMENT")
}
