// Stands in for the IntelliJ Platform API.
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

open class ASTWrapperPsiElement(override val node: ASTNode) : PsiElement()

abstract class PsiFileBase(viewProvider: FileViewProvider, language: Language) : PsiFile(viewProvider, language)
