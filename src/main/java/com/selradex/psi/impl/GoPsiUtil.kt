/*
 * Checks whether a PSI element is a direct child of a Go file; null gives false.
 */
package com.selradex.psi.impl

import com.selradex.psi.*
import com.intellij.psi.*

object GoPsiUtil {
  fun isTopLevelDeclaration(element: PsiElement?) = element?.parent is GoFile
}
