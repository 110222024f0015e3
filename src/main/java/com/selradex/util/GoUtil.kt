package com.selradex.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement

object GoUtil {
  /** The module whose content holds the element's file. */
  @JvmStatic
  fun module(element: PsiElement): Module? = ModuleManager.getInstance(element.project).modules.find { module ->
    ModuleRootManager.getInstance(module).contentRoots.any { VfsUtil.isAncestorOrSelf(it.path, element.containingFile.virtualFile) }
  }
}
