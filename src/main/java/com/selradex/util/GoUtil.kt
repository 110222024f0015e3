package com.selradex.util

import com.intellij.openapi.module.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*

object GoUtil {
  fun module(element: PsiElement): Module? = ModuleManager.getInstance(element.project).modules.find { module ->
    ModuleRootManager.getInstance(module).contentRoots.any { VfsUtil.isAncestorOrSelf(it.path, element.containingFile.virtualFile) }
  }
}
