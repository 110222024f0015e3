// Platform API stand-in.
package com.intellij.psi.search

import com.intellij.openapi.fileTypes.*
import com.intellij.openapi.project.*
import com.intellij.openapi.roots.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import com.intellij.util.*
import java.nio.file.*

open class SearchScope

class GlobalSearchScope(internal val roots: Collection<VirtualFile>) : SearchScope() {
  operator fun contains(file: VirtualFile) = roots.any { file.toNioPath().startsWith(it.toNioPath()) }

  /**
   * Scans the disk again on each query, whereas the platform answers from its prebuilt indexes.
   */
  internal fun files() = roots.flatMap { root ->
    Files.walk(root.toNioPath(), FileVisitOption.FOLLOW_LINKS).use { paths -> paths.filter { Files.isRegularFile(it) }.toList() }.mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it) }
  }.distinct()

  companion object {
    fun allScope(project: Project) = GlobalSearchScope(projectScope(project).roots + ProjectScope.getLibrariesScope(project).roots)

    fun projectScope(project: Project) = GlobalSearchScope(ProjectRootManager.getInstance(project).contentRoots.toList())

    fun fileScope(file: PsiFile) = GlobalSearchScope(listOf(file.virtualFile))

    fun filesScope(project: Project, files: Collection<VirtualFile>) = GlobalSearchScope(files)
  }
}

object ProjectScope {
  fun getLibrariesScope(project: Project) =
    GlobalSearchScope(AdditionalLibraryRootsProvider.EP_NAME.extensionList.flatMap { it.getAdditionalProjectLibraries(project) }.flatMap { it.sourceRoots })
}

object FileTypeIndex {
  fun getFiles(fileType: FileType, scope: GlobalSearchScope) = scope.files().filter { it.fileType == fileType }

  fun containsFileOfType(fileType: FileType, scope: GlobalSearchScope) = getFiles(fileType, scope).isNotEmpty()
}

class PsiSearchHelper(private val project: Project) {
  fun processAllFilesWithWord(word: String, scope: GlobalSearchScope, processor: Processor<in PsiFile>, caseSensitive: Boolean): Boolean {
    val pattern = Regex("\\b${Regex.escape(word)}\\b")
    // caseSensitive is ignored and matching is always case-sensitive, while the platform honours
    // the flag.
    return scope.files().filter { pattern.containsMatchIn(String(it.contentsToByteArray())) }.mapNotNull { PsiManager.getInstance(project).findFile(it) }.all(processor::process)
  }

  companion object {
    fun getInstance(project: Project) = PsiSearchHelper(project)
  }
}
