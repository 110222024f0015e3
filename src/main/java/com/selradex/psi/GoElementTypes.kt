/*
 * Maps each PSI constructor reference to one shared element type, created on first use in a
 * concurrent map, so parser markers and createElement agree on the constructor to call.
 */
package com.selradex.psi

import com.selradex.*
import com.intellij.lang.*
import com.intellij.psi.*
import com.intellij.psi.tree.*
import java.util.concurrent.*

class GoCompositeElementType private constructor(val factory: (ASTNode) -> PsiElement) : IElementType("GO_ELEMENT", GoLanguage) {
  companion object {
    private val types = ConcurrentHashMap<Any, GoCompositeElementType>()

    fun of(factory: (ASTNode) -> PsiElement) = types.getOrPut(factory) { GoCompositeElementType(factory) }
  }
}
