/*
 * Finds the module whose content roots contain a file, or a PSI element's file. The first such
 * module in module order wins, and null means there is none.
 */
package com.selradex.util

import com.intellij.openapi.module.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*

object GoUtil {
  fun module(element: PsiElement) = module(element.project, element.containingFile.virtualFile)

  fun module(project: Project, file: VirtualFile): Module? = ModuleManager.getInstance(project).modules.find { module ->
    ModuleRootManager.getInstance(module).contentRoots.any { VfsUtil.isAncestorOrSelf(it.path, file) }
  }
}
