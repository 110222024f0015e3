// Platform API stand-in.
package com.intellij.openapi.module

import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.search.*

class Module(val project: Project, val name: String, val contentRoot: VirtualFile) : UserDataHolderBase() {
  // Spans only the content root, unlike the platform, which adds dependencies and libraries.
  val moduleContentWithDependenciesScope get() = GlobalSearchScope(listOf(contentRoot))
}

class ModuleManager(private val project: Project) {
  val modules get() = project.modules.toTypedArray()

  companion object {
    fun getInstance(project: Project) = ModuleManager(project)
  }
}

class ModuleRootManager(private val module: Module) {
  val contentRoots get() = arrayOf(module.contentRoot)

  companion object {
    fun getInstance(module: Module) = ModuleRootManager(module)
  }
}
