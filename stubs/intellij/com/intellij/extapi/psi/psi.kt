// Platform API stand-in.
package com.intellij.extapi.psi

import com.intellij.lang.*
import com.intellij.psi.*

open class ASTWrapperPsiElement(override val node: ASTNode) : PsiElement()

abstract class PsiFileBase(viewProvider: FileViewProvider, language: Language) : PsiFile(viewProvider, language)
