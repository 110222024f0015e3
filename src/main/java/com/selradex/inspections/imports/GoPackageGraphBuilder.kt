/*
 * Collects, breadth-first from one package, the graph of project packages it imports directly or
 * transitively, for later depth-first search. Subclasses supply how imports are read from a file,
 * resolved to packages and keyed for de-duplication. The non-test Go files of each dequeued
 * package are scanned, and the resolved in-project packages become its edge list. The pkgsInQueue
 * set makes sure each package is queued at most once.
 */
package com.selradex.inspections.imports

import com.selradex.execution.testing.GoTestFinder
import com.selradex.psi.GoFile
import com.selradex.psi.impl.GoPackage
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.Processor
import java.util.function.Predicate

/**
 * Builds local package import graph, such that you can do DFS on it
 */
abstract class GoPackageGraphBuilder<TImport> {
  abstract fun getAllImportsOfFile(file: GoFile): Collection<TImport>
  abstract fun resolve(importSpec: TImport, file: GoFile): Collection<GoPackage>
  abstract fun TImport.getKey(): Any

  private fun getAllImportsOfPackage(pkg: GoPackage): List<Pair<GoFile, Collection<TImport>>> = buildList {
    pkg.processFiles(
      Processor<PsiFile> {
        if (it is GoFile) add(it to getAllImportsOfFile(it))
        // Returning true keeps the file iteration going.
        true
      },
      Predicate<VirtualFile> { !GoTestFinder.isTestFile(it) }
    )
  }

  private fun isPackageInProject(pkg: GoPackage): Boolean {
    val index = ProjectRootManager.getInstance(pkg.project).fileIndex
    return pkg.directories.any { index.isInContent(it) }
  }

  fun buildPackageGraph(sourcePkg: GoPackage): GoPackageDependenciesGraph {
    val graph = GoPackageDependenciesGraph()
    val queue = ArrayDeque<GoPackage>()
    val pkgsInQueue = mutableSetOf<GoPackage>()

    fun enqueue(pkg: GoPackage) {
      queue.addLast(pkg)
    }
    fun dequeue() = queue.removeFirst()

    enqueue(sourcePkg)
    pkgsInQueue.add(sourcePkg)
    while (queue.isNotEmpty()) {
      ProgressManager.checkCanceled()

      val currentPkg = dequeue()

      val allPkgImports = getAllImportsOfPackage(currentPkg)

      // Imports with equal keys within one package are resolved once, so a repeated import across
      // its files adds one edge.
      val visitedImports = mutableSetOf<Any>()
      val pkgDependencies = buildList {
        for ((file, imports) in allPkgImports) {
          ProgressManager.checkCanceled()
          for (importSpec in imports) {
            val importKey = importSpec.getKey()
            if (importKey in visitedImports) continue
            visitedImports.add(importKey)

            val pkgs = resolve(importSpec, file)
            // Imports that resolve to zero or several packages add no edge.
            if (pkgs.size != 1) {
              continue
            }

            val pkg = pkgs.first()
            // Packages outside the project's content are dropped, so the search does not expand
            // beyond it.
            if (isPackageInProject(pkg)) {
              add(pkg)
            }
          }
        }
      }

      graph.dependencies[currentPkg] = pkgDependencies

      pkgDependencies.forEach {
        if (it !in pkgsInQueue) {
          enqueue(it)
          pkgsInQueue.add(it)
        }
      }
    }
    return graph
  }
}
