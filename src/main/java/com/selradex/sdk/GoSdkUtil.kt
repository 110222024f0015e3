/*
 * Helpers around the Go SDK and project modules: whether a file lies under the SDK root, which
 * modules hold Go files, finding binaries under GOPATH, and comparing dotted version strings.
 */
package com.selradex.sdk

import com.selradex.sdk.combobox.*
import com.selradex.*
import com.selradex.vgo.*
import com.intellij.openapi.module.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import com.intellij.psi.search.*
import com.intellij.openapi.project.*
import com.intellij.openapi.roots.*

object GoSdkUtil {
  fun getCompatibleGoSdks(project: Project, module: Module?): List<GoSdk> = GoSdkList.getInstance().sdks

  // False when the SDK has no root.
  fun isInSdk(file: PsiFile) = GoSdkService.getInstance(file.project).getSdk(null).getSdkRoot()?.let { VfsUtil.isAncestorOrSelf(it.path, file.virtualFile) } == true

  fun getGoModules(project: Project) = ModuleManager.getInstance(project).modules
    .filter { FileTypeIndex.containsFileOfType(GoFileType, GlobalSearchScope.filesScope(project, ModuleRootManager.getInstance(it).contentRoots.asList())) }

  // The first GOPATH entry that has bin/name wins; the result is null when there is none.
  fun findExecutableInGoPath(name: String, project: Project, module: Module?) =
    VgoUtil.getGoPaths(project).firstNotNullOfOrNull { LocalFileSystem.getInstance().findFileByPath("$it/bin/$name") }

  fun getSdkAndLibrariesCacheDependencies(project: Project, module: Module?): List<Any> = listOf(ProjectRootManager.getInstance(project))

  // Compares part by part as numbers. Trailing non-digits are ignored, and a missing or
  // non-numeric part counts as -1. So 1.21rc1 equals 1.21, 1.9 is less than 1.21, and 1.21 is less
  // than 1.21.0.
  fun compareVersions(a: String, b: String): Int {
    val x = a.split('.')
    val y = b.split('.')
    for (i in 0 until maxOf(x.size, y.size)) {
      fun part(parts: List<String>) = parts.getOrNull(i)?.takeWhile(Char::isDigit)?.toIntOrNull() ?: -1
      val c = part(x).compareTo(part(y))
      if (c != 0) return c
    }
    return 0
  }
}
