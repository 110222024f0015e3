// Platform API stand-in.
package com.intellij.platform.workspace.jps.entities

import com.intellij.openapi.module.*
import com.intellij.platform.workspace.storage.*

data class ModuleId(val name: String) : SymbolicEntityId<ModuleEntity>

class ModuleEntity(val name: String, internal val module: Module) : WorkspaceEntityWithSymbolicId {
  override val entitySource = object : EntitySource {}
  override val symbolicId get() = ModuleId(name)

  override fun toString() = "ModuleEntity($name)"
}
