package com.selradex.vgo.project

import com.intellij.openapi.components.*
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class VgoModulesRegistry {
  private val modulesByModule = ConcurrentHashMap<Module, Map<VirtualFile, VgoModule>>()

  val modules: Collection<VgoModule> get() = modulesByModule.values.flatMap { it.values }

  fun getModules(module: Module): Collection<VgoModule> = modulesByModule[module]?.values.orEmpty()

  fun restoreModules(module: Module, rootToModules: Map<VirtualFile, VgoModule>) {
    modulesByModule[module] = rootToModules
  }

  companion object {
    fun getInstance(project: Project): VgoModulesRegistry = project.service()
  }
}
