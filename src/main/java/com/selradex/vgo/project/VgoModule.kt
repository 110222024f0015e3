/*
 * Models a Go module as an import path, a root directory, an optional go version and its
 * dependencies. A standalone module owns its dependency list, while a workspace module reads the
 * list of its VgoWorkspace, so all modules of one go.work see the same dependencies. Dependencies
 * are read through VgoDependency, and VgoDependencyImpl can also fill workspace-model builders.
 */
package com.selradex.vgo.project

import com.selradex.vgo.project.workspaceModel.entities.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.platform.backend.workspace.*
import com.intellij.platform.workspace.storage.url.*

abstract class VgoModule(val importPath: String, val root: VirtualFile, val goVersion: String?) {
  abstract val dependencies: List<VgoDependency>
}

class VgoStandaloneModule(importPath: String, root: VirtualFile, goVersion: String?, override val dependencies: List<VgoDependency>) :
  VgoModule(importPath, root, goVersion) {
  /**
   * True when root has a vendor child that is a directory.
   */
  fun hasVendor(project: Project) = root.findChild("vendor")?.isDirectory == true
}

/**
 * The conversion code fills mainModules with the owned dependencies flagged as main modules, a
 * subset of dependencies.
 */
class VgoWorkspace(val goWork: VirtualFile, val mainModules: List<VgoDependency>, val dependencies: List<VgoDependency>)

class VgoWorkspaceModule(importPath: String, root: VirtualFile, goVersion: String?, val workspace: VgoWorkspace) : VgoModule(importPath, root, goVersion) {
  override val dependencies get() = workspace.dependencies
}

interface VgoDependency {
  val importPath: String
  val version: String?
  val root: VirtualFile?
}

/**
 * replace points at the dependency that stands in for this one, and it may carry its own replace.
 */
data class VgoDependencyImpl(override val importPath: String, override val version: String?, override val root: VirtualFile?, val replace: VgoDependencyImpl?) :
  VgoDependency {
  /**
   * Copies only version and root; the import path and the replacement are not written here.
   */
  fun fillOutEntityBuilder(builder: VgoDependencyEntity.Builder, urlManager: VirtualFileUrlManager) {
    builder.version = version
    builder.root = root?.toVirtualFileUrl(urlManager)
  }

  override fun toString() = importPath + (version?.let { "@$it" } ?: "") + (replace?.let { " => $it" } ?: "")
}
