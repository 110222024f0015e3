// Platform API stand-in.
package com.intellij.psi.tree

import com.intellij.lang.*

open class IElementType(val debugName: String, val language: Language?) {
  override fun toString() = debugName
}

open class IFileElementType(language: Language) : IElementType("FILE", language)

class TokenSet private constructor(private val types: Set<IElementType>) {
  operator fun contains(type: IElementType?) = type in types

  operator fun plus(other: TokenSet) = TokenSet(types + other.types)

  companion object {
    fun create(vararg types: IElementType) = TokenSet(types.toSet())
  }
}
