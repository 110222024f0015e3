package com.selradex.sdk

import com.selradex.sdk.combobox.GoSdkList
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager

object GoSdkUtil {
  fun getCompatibleGoSdks(project: Project, module: Module?): List<GoSdk> = GoSdkList.getInstance().sdks

  /** What the SDK and the libraries depend on: the project's roots. */
  fun getSdkAndLibrariesCacheDependencies(project: Project, module: Module?): List<Any> = listOf(ProjectRootManager.getInstance(project))

  /**
   * Compares Go versions part by part, numerically; a missing part is lower than any, so "1.21" is
   * older than "1.21.0".
   */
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
