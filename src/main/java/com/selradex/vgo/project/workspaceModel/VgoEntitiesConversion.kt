/*
 * Rebuilds registry objects from workspace-model storage. Dependency entities are gathered once,
 * and those that serve as another dependency's replacement appear only nested inside it. Each
 * standalone module entity, and each module of each workspace, yields a VgoModule filed under its
 * IDE module id, or null when its root no longer resolves.
 */
package com.selradex.vgo.project.workspaceModel

import com.selradex.vgo.project.*
import com.selradex.vgo.project.workspaceModel.entities.*
import com.intellij.platform.workspace.jps.entities.*
import com.intellij.platform.workspace.storage.*
import com.intellij.util.containers.*

data object GoLandEntitySource : EntitySource

fun EntityStorage.convertAllEntitiesToRegistryObjects(): MultiMap<ModuleId, VgoModule?> {
  val result = MultiMap<ModuleId, VgoModule?>()
  // The casts require every stored entity of these kinds to be the Builder data class; anything
  // else throws ClassCastException.
  val dependencies = entities(VgoDependencyEntity::class.java).map { it as VgoDependencyEntity.Builder }.toList()
  val replacements = dependencies.mapNotNull { it.replacement }.toSet()
  // Recurses down the replacement chain, so each replace is converted too.
  fun VgoDependencyEntity.Builder.toDependency(): VgoDependencyImpl =
    VgoDependencyImpl(importPath, version, root?.virtualFile, (replacement as VgoDependencyEntity.Builder?)?.toDependency())
  // A dependency counts for an owner only if no other dependency names it as its replacement.
  fun dependenciesOf(owner: (VgoDependencyEntity.Builder) -> Boolean) = dependencies.filter { it !in replacements && owner(it) }
  for (m in entities(VgoStandaloneModuleEntity::class.java).map { it as VgoStandaloneModuleEntity.Builder }) {
    result.putValue(m.moduleId, m.root.virtualFile?.let { VgoStandaloneModule(m.importPath, it, m.goVersion, dependenciesOf { d -> d.module == m }.map { d -> d.toDependency() }) })
  }
  for (w in entities(VgoWorkspaceEntity::class.java).map { it as VgoWorkspaceEntity.Builder }) {
    val owned = dependenciesOf { it.workspace == w }
    // A workspace whose go.work file no longer resolves is skipped together with all its modules.
    val workspace = VgoWorkspace(w.goWork.virtualFile ?: continue, owned.filter { it.mainModule }.map { it.toDependency() }, owned.map { it.toDependency() })
    // Ownership is matched with ==, which for these data classes compares fields, not identity.
    for (m in entities(VgoWorkspaceModuleEntity::class.java).map { it as VgoWorkspaceModuleEntity.Builder }.filter { it.workspace == w }) {
      result.putValue(w.moduleId, m.root.virtualFile?.let { VgoWorkspaceModule(m.importPath, it, m.goVersion, workspace) })
    }
  }
  return result
}
