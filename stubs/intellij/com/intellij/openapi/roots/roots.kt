// Platform API stand-in.
package com.intellij.openapi.roots

import com.intellij.openapi.components.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.openapi.vfs.*

@Service(Service.Level.PROJECT)
class ProjectRootManager(private val project: Project) : SimpleModificationTracker() {
  val contentRoots: Array<VirtualFile> get() = project.modules.map { it.contentRoot }.toTypedArray()
  // Counts any file under a content root, with no excluded folders, unlike the platform index.
  val fileIndex = ProjectFileIndex { file -> contentRoots.any { file.toNioPath().startsWith(it.toNioPath()) } }

  companion object {
    fun getInstance(project: Project): ProjectRootManager = project.service()
  }
}

fun interface ProjectFileIndex {
  fun isInContent(file: VirtualFile): Boolean
}

class SyntheticLibrary(val presentableText: String, val sourceRoots: Collection<VirtualFile>)

abstract class AdditionalLibraryRootsProvider {
  abstract fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary>

  companion object {
    val EP_NAME = com.intellij.openapi.extensions.ExtensionPointName<AdditionalLibraryRootsProvider>("com.intellij.additionalLibraryRootsProvider")
  }
}
