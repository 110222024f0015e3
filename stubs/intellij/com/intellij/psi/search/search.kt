// Stands in for the IntelliJ Platform API.
package com.intellij.psi.search

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.PsiFile
import java.nio.file.*

open class SearchScope

/** The files under some roots. */
class GlobalSearchScope(internal val roots: Collection<VirtualFile>) : SearchScope() {
  operator fun contains(file: VirtualFile) = roots.any { file.toNioPath().startsWith(it.toNioPath()) }

  companion object {
    fun allScope(project: Project) = GlobalSearchScope(ProjectRootManager.getInstance(project).contentRoots.toList() + ProjectScope.getLibrariesScope(project).roots)

    fun fileScope(file: PsiFile) = GlobalSearchScope(listOf(file.virtualFile))

    fun filesScope(project: Project, files: Collection<VirtualFile>) = GlobalSearchScope(files)
  }
}

object ProjectScope {
  fun getLibrariesScope(project: Project) =
    GlobalSearchScope(AdditionalLibraryRootsProvider.EP_NAME.extensionList.flatMap { it.getAdditionalProjectLibraries(project) }.flatMap { it.sourceRoots })
}

object FileTypeIndex {
  fun getFiles(fileType: FileType, scope: GlobalSearchScope): Collection<VirtualFile> = scope.roots.flatMap { root ->
    Files.walk(root.toNioPath(), FileVisitOption.FOLLOW_LINKS).use { paths -> paths.filter { Files.isRegularFile(it) }.toList() }.mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it) }
  }.filter { it.fileType == fileType }.distinct()

  fun containsFileOfType(fileType: FileType, scope: GlobalSearchScope) = getFiles(fileType, scope).isNotEmpty()
}
