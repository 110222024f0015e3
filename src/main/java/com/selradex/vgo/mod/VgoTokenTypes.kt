/*
 * Element type bound to the go.mod language, and the comment token built from it.
 */
package com.selradex.vgo.mod

import com.intellij.psi.tree.*

class VgoTokenType(debugName: String) : IElementType(debugName, VgoLanguage)

object VgoTokenTypes {
  val COMMENT = VgoTokenType("VGO_COMMENT")
}
