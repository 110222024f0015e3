/*
 * Adds library roots to a project: the SDK's src directory, the distinct dependency roots of every
 * registered Go module, and the src directory of each GOPATH entry.
 */
package com.selradex.vgo.project

import com.selradex.sdk.*
import com.selradex.vgo.*
import com.intellij.openapi.project.*
import com.intellij.openapi.roots.*
import com.intellij.openapi.vfs.*

class VgoLibraryRootsProvider : AdditionalLibraryRootsProvider() {
  override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {
    val sdk = GoSdkService.getInstance(project).getSdk(null)
    // Dependencies without a root and GOPATH entries that lack src are skipped; distinct uses
    // equals, so equal VgoDependencyImpl values become one library.
    return listOfNotNull(sdk.getSdkRoot()?.findChild("src")?.let { SyntheticLibrary("Go SDK ${sdk.version}", listOf(it)) }) +
      VgoModulesRegistry.getInstance(project).modules.flatMap { it.dependencies }.distinct().mapNotNull { dep ->
        dep.root?.let { SyntheticLibrary(dep.toString(), listOf(it)) }
      } + VgoUtil.getGoPaths(project).mapNotNull { LocalFileSystem.getInstance().findFileByPath("$it/src") }.map { SyntheticLibrary("GOPATH ${it.parent?.path}", listOf(it)) }
  }

  companion object {
    /**
     * True only when the dependency has a root at or under some content root; a null root gives
     * false.
     */
    fun hasRootInsideProject(dependency: VgoDependency, contentRoots: Array<VirtualFile>) =
      dependency.root?.let { root -> contentRoots.any { VfsUtil.isAncestorOrSelf(it.path, root) } } == true
  }
}
