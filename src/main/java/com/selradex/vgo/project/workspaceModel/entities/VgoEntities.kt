/*
 * Declares the workspace-model shapes for standalone Go modules, go.work workspaces and their
 * modules, dependencies and module-cache directories. Each interface nests a Builder data class
 * that is also the entity itself, and create constructs it and runs an optional init block for the
 * mutable fields. Links between entities are plain references held on the builders: a dependency
 * points to its module or workspace and to its replacement, and a workspace module points to its
 * workspace.
 */
package com.selradex.vgo.project.workspaceModel.entities

import com.intellij.platform.workspace.jps.entities.*
import com.intellij.platform.workspace.storage.*
import com.intellij.platform.workspace.storage.url.*

interface VgoStandaloneModuleEntity : WorkspaceEntity {
  // As a data class, equality and hash cover every constructor field, goVersion included; the
  // conversion relies on this when it matches owners and collects replacements.
  data class Builder(val moduleId: ModuleId, val importPath: String, val root: VirtualFileUrl, override val entitySource: EntitySource, var goVersion: String? = null) :
    VgoStandaloneModuleEntity, WorkspaceEntity.Builder<VgoStandaloneModuleEntity>

  companion object {
    /**
     * init runs on the new builder before it is returned, e.g. create(id, path, root, source) {
     * goVersion = "1.22" } yields a builder with that version.
     */
    fun create(moduleId: ModuleId, importPath: String, root: VirtualFileUrl, entitySource: EntitySource, init: Builder.() -> Unit = {}) =
      Builder(moduleId, importPath, root, entitySource).apply(init)
  }
}

interface VgoWorkspaceEntity : WorkspaceEntity {
  data class Builder(val moduleId: ModuleId, val goWork: VirtualFileUrl, override val entitySource: EntitySource) :
    VgoWorkspaceEntity, WorkspaceEntity.Builder<VgoWorkspaceEntity>

  companion object {
    fun create(moduleId: ModuleId, goWork: VirtualFileUrl, entitySource: EntitySource) = Builder(moduleId, goWork, entitySource)
  }
}

interface VgoWorkspaceModuleEntity : WorkspaceEntity {
  /**
   * workspace starts null; the conversion finds a module for a workspace only through this field.
   */
  data class Builder(val importPath: String, val root: VirtualFileUrl, override val entitySource: EntitySource, var workspace: VgoWorkspaceEntity? = null,
                     var goVersion: String? = null) : VgoWorkspaceModuleEntity, WorkspaceEntity.Builder<VgoWorkspaceModuleEntity>

  companion object {
    fun create(importPath: String, root: VirtualFileUrl, entitySource: EntitySource, init: Builder.() -> Unit = {}) = Builder(importPath, root, entitySource).apply(init)
  }
}

interface VgoDependencyEntity : WorkspaceEntity {
  /**
   * module or workspace names the owner, mainModule marks one of a workspace's own modules, and
   * replacement names the entity that stands in for this one.
   */
  data class Builder(val importPath: String, var internal: Boolean, var mainModule: Boolean, override val entitySource: EntitySource, var version: String? = null,
                     var root: VirtualFileUrl? = null, var module: VgoStandaloneModuleEntity? = null, var workspace: VgoWorkspaceEntity? = null,
                     var replacement: VgoDependencyEntity? = null) : VgoDependencyEntity, WorkspaceEntity.Builder<VgoDependencyEntity>

  companion object {
    fun create(importPath: String, internal: Boolean, mainModule: Boolean, entitySource: EntitySource, init: Builder.() -> Unit = {}) =
      Builder(importPath, internal, mainModule, entitySource).apply(init)
  }
}

/**
 * Carries only a root directory and its entity source.
 */
interface VgoModuleCacheDirectoryEntity : WorkspaceEntity {
  data class Builder(val root: VirtualFileUrl, override val entitySource: EntitySource) : VgoModuleCacheDirectoryEntity, WorkspaceEntity.Builder<VgoModuleCacheDirectoryEntity>

  companion object {
    fun create(root: VirtualFileUrl, entitySource: EntitySource) = Builder(root, entitySource)
  }
}

/**
 * Applies modification directly to the entity, cast to its Builder; an entity that is not a
 * Builder throws ClassCastException.
 */
fun MutableEntityStorage.modifyVgoWorkspaceEntity(entity: VgoWorkspaceEntity, modification: VgoWorkspaceEntity.Builder.() -> Unit) =
  (entity as VgoWorkspaceEntity.Builder).modification()
