package com.selradex.vgo.project

import com.selradex.sdk.GoSdkService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.*
import com.intellij.openapi.vfs.*

class VgoLibraryRootsProvider : AdditionalLibraryRootsProvider() {
  override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {
    val sdk = GoSdkService.getInstance(project).getSdk(null)
    return listOfNotNull(sdk.getSdkRoot()?.findChild("src")?.let { SyntheticLibrary("Go SDK ${sdk.version}", listOf(it)) }) +
      VgoModulesRegistry.getInstance(project).modules.flatMap { it.dependencies }.distinct().mapNotNull { dep ->
        dep.root?.let { SyntheticLibrary(dep.toString(), listOf(it)) }
      }
  }

  companion object {
    fun hasRootInsideProject(dependency: VgoDependency, contentRoots: Array<VirtualFile>) =
      dependency.root?.let { root -> contentRoots.any { VfsUtil.isAncestorOrSelf(it.path, root) } } == true
  }
}
