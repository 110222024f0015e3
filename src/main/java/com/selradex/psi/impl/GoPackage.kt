/*
 * Models a Go package as a name plus the directories that hold its files, and maps between
 * packages and import paths. Import paths are worked out against a list of search roots, each
 * paired with the import-path prefix it stands for. findByImportPath walks those roots in order
 * and returns packages from the first directory that holds any non-test Go file. imported matches
 * a file's import specs by alias or package name.
 */
package com.selradex.psi.impl

import com.selradex.psi.*
import com.selradex.sdk.*
import com.selradex.vgo.*
import com.selradex.vgo.project.*
import com.selradex.vgo.mod.psi.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import com.intellij.util.*
import java.util.function.*

class GoPackage(val project: Project, private val name: String, val directories: Collection<VirtualFile>) {
  fun getName() = name

  // Uses the first directory and root pair that fits: the directory's path relative to the root is
  // joined to the prefix with slashes, skipping empty parts. With root /m, prefix m and directory
  // /m/a/b the result is m/a/b. A directory equal to the root yields just the prefix.
  fun getImportPath(withVendoring: Boolean): String? = directories.firstNotNullOfOrNull { dir ->
    roots(project, dir, withVendoring).firstNotNullOfOrNull { (root, prefix) ->
      if (!dir.toNioPath().startsWith(root.toNioPath())) null
      else listOf(prefix, root.toNioPath().relativize(dir.toNioPath()).joinToString("/")).filter(String::isNotEmpty).joinToString("/")
    }
  }

  // Takes only direct children of each directory that have extension go, pass the filter and parse
  // as a GoFile whose package name equals name. The walk is lazy and stops at the first false from
  // the processor, which is then returned.
  fun processFiles(processor: Processor<PsiFile>, filter: Predicate<VirtualFile>): Boolean = directories.asSequence()
    .flatMap { it.children.asSequence() }
    .filter { it.extension == "go" && filter.test(it) }
    .mapNotNull { PsiManager.getInstance(project).findFile(it) as? GoFile }
    .filter { it.packageName == name }
    .all(processor::process)

  // Collects every matching file with no filter; add returns true, so no file stops the walk.
  val files: List<GoFile> get() = buildList { processFiles({ add(it as GoFile) }, { true }) }

  // Equality ignores the project and the order and duplicates of directories. hashCode uses the
  // same set, so equal packages hash alike.
  override fun equals(other: Any?) = other is GoPackage && other.name == name && other.directories.toSet() == directories.toSet()

  override fun hashCode() = name.hashCode() * 31 + directories.toSet().hashCode()

  companion object {
    // Returns a package made from one file's package name and only its own directory, or null when
    // the file has no package name.
    fun of(file: GoFile): GoPackage? = file.packageName?.let { GoPackage(file.project, it, listOfNotNull(file.virtualFile.parent)) }

    fun findByImportPath(project: Project, importPath: String, context: VirtualFile?): List<GoPackage> {
      for ((root, prefix) in roots(project, context, true)) {
        // Maps the import path into the root. An empty prefix keeps the path whole, and an exact
        // match gives the root itself. Otherwise the path must start with the prefix plus a slash,
        // or the root is skipped. With prefix m, m/x gives x, while mx is skipped because
        // removePrefix leaves it unchanged.
        val relative = if (prefix.isEmpty()) importPath else if (importPath == prefix) "" else importPath.removePrefix("$prefix/").takeIf { it != importPath } ?: continue
        val dir = root.findFileByRelativePath(relative)?.takeIf { it.isDirectory } ?: continue
        // Test files are left out, so a directory holding only _test.go files doesn't count. Each
        // distinct package name found yields its own GoPackage on that one directory.
        val names = dir.children.filter { it.name.endsWith(".go") && !it.name.endsWith("_test.go") }
          .mapNotNull { (PsiManager.getInstance(project).findFile(it) as? GoFile)?.packageName }.toSet()
        // The first root with any match wins, and later roots are not consulted.
        if (names.isNotEmpty()) return names.map { GoPackage(project, it, listOf(dir)) }
      }
      return emptyList()
    }

    // Looks up each import spec's path from the file's directory. A package matches when the
    // spec's alias, or the package name when there is no alias, equals name.
    fun imported(file: GoFile, name: String) =
      file.imports.flatMap { spec -> findByImportPath(file.project, spec.path, file.virtualFile.parent).filter { (spec.alias ?: it.getName()) == name } }

    private fun roots(project: Project, context: VirtualFile?, withVendoring: Boolean): List<Pair<VirtualFile, String>> {
      // The module root is the nearest ancestor of context, itself included, that contains go.mod.
      // With a null context there is none, and only dependency, SDK and GOPATH roots remain.
      val moduleRoot = generateSequence(context) { it.parent }.firstOrNull { it.findChild("go.mod") != null }
      val modulePath = moduleRoot?.findChild("go.mod")?.let { PsiManager.getInstance(project).findFile(it) as? VgoFile }?.getModulePath()
      // The order sets priority: vendor (only when withVendoring), then the module under its
      // module path, then dependency roots under their import paths, then SDK src and each GOPATH
      // src with empty prefixes.
      return listOfNotNull(
        moduleRoot?.findChild("vendor")?.takeIf { withVendoring }?.let { it to "" },
        modulePath?.let { moduleRoot to it },
      ) + VgoModulesRegistry.getInstance(project).modules.flatMap { it.dependencies }.mapNotNull { d -> d.root?.let { it to d.importPath } } +
        listOfNotNull(GoSdkService.getInstance(project).getSdk(null).getSdkRoot()?.findChild("src")?.let { it to "" }) +
        VgoUtil.getGoPaths(project).mapNotNull { LocalFileSystem.getInstance().findFileByPath("$it/src")?.let { src -> src to "" } }
    }
  }
}
