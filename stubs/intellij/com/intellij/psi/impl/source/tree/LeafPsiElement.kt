// Stands in for the IntelliJ Platform API.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement

open class LeafPsiElement(override val node: ASTNode) : PsiElement()
