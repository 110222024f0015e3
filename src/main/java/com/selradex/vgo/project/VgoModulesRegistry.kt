/*
 * Project service that holds the Go modules found in each IDE module, keyed by root directory.
 * restoreModules swaps in a module's whole map at once, modules flattens all maps in no set order,
 * and getModules gives an empty collection for an unknown module.
 */
package com.selradex.vgo.project

import com.intellij.openapi.components.*
import com.intellij.openapi.module.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import java.util.concurrent.*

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
