// Platform API stand-in.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.*
import com.intellij.psi.*

open class LeafPsiElement(override val node: ASTNode) : PsiElement()
