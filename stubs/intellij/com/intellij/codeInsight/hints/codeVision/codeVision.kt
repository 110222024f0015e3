// Platform API stand-in.
package com.intellij.codeInsight.hints.codeVision

import com.intellij.codeInsight.codeVision.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.extensions.*
import com.intellij.psi.*
import com.intellij.psi.util.*
import java.awt.event.*

abstract class CodeVisionProviderBase {
  class CodeVisionInfo(val text: String, val count: Int? = null)

  abstract fun acceptsFile(file: PsiFile): Boolean
  abstract fun acceptsElement(element: PsiElement): Boolean
  abstract fun getHint(element: PsiElement, file: PsiFile): String?
  open fun getVisionInfo(element: PsiElement, file: PsiFile) = getHint(element, file)?.let { CodeVisionInfo(it) }
  abstract fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?)
  open fun logClickToFUS(element: PsiElement, hint: String) {}
  abstract fun getRelativeOrderings(): List<CodeVisionRelativeOrdering>
  abstract fun getId(): String

  companion object {
    private val EP = ExtensionPointName<CodeVisionProviderBase>("com.intellij.codeInsight.daemonBoundCodeVisionProvider")

    /** Only an element that starts its line has a hint. */
    fun hints(file: PsiFile) = EP.extensionList.filter { it.acceptsFile(file) }.flatMap { provider ->
      PsiTreeUtil.findChildrenOfType(file, PsiElement::class.java)
        .filter { provider.acceptsElement(it) && file.text.take(it.textRange.startOffset).substringAfterLast('\n').isBlank() }
        .mapNotNull { element -> provider.getVisionInfo(element, file)?.let { Triple(provider, element, it) } }
    }
  }
}

abstract class InheritorsCodeVisionProvider : CodeVisionProviderBase()
