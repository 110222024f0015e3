// Stands in for the IntelliJ Platform API: element and token types.
package com.intellij.psi.tree

import com.intellij.lang.Language

open class IElementType(val debugName: String, val language: Language?) {
  override fun toString() = debugName
}
