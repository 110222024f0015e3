package com.selradex.vgo.project

import com.selradex.sdk.GoSdkService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

class VgoLibraryRootsProvider : AdditionalLibraryRootsProvider() {
  override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {
    val sdk = GoSdkService.getInstance(project).getSdk(null)
    return listOfNotNull(sdk.getSdkRoot()?.findChild("src")?.let { SyntheticLibrary("Go SDK ${sdk.version}", listOf(it)) }) +
      VgoModulesRegistry.getInstance(project).modules.flatMap { it.dependencies }.distinct().mapNotNull { dep ->
        dep.root?.let { SyntheticLibrary(dep.toString(), listOf(it)) }
      }
  }

  companion object {
    @JvmStatic
    fun hasRootInsideProject(dependency: VgoDependency, contentRoots: Array<VirtualFile>) =
      dependency.root?.let { root -> contentRoots.any { VfsUtil.isAncestorOrSelf(it.path, root) } } == true
  }
}
