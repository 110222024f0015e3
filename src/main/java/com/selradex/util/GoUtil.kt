package com.selradex.util

import com.intellij.openapi.module.*
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement

object GoUtil {
  /** The module whose content holds the element's file. */
  fun module(element: PsiElement): Module? = ModuleManager.getInstance(element.project).modules.find { module ->
    ModuleRootManager.getInstance(module).contentRoots.any { VfsUtil.isAncestorOrSelf(it.path, element.containingFile.virtualFile) }
  }
}
