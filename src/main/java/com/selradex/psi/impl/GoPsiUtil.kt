package com.selradex.psi.impl

import com.selradex.psi.GoFile
import com.intellij.psi.PsiElement

object GoPsiUtil {
  fun isTopLevelDeclaration(element: PsiElement?) = element?.parent is GoFile
}
