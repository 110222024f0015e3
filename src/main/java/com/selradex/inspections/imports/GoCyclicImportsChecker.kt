/*
 * Finds and memoizes the import cycles reachable from a package: on a cache miss it builds the
 * index-based package graph and a DFS tree rooted at that package, then keeps the cycles computed
 * from the root.
 */
package com.selradex.inspections.imports

import com.selradex.psi.impl.GoPackage
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.ConcurrentHashMap

internal class GoCyclicImportsChecker {
  // import cycles found starting from each package
  private val cache: ConcurrentHashMap<GoPackage, List<List<GoPackage>>> = ConcurrentHashMap()

  companion object {
    private val LOG: Logger = Logger.getInstance(GoCyclicImportsChecker::class.java)
  }

  fun checkCycle(pkg: GoPackage): List<List<GoPackage>> {
    return cache.getOrElse(pkg) {
      LOG.debug("Checking cycle from package ${pkg.getName()}")

      val graphBuilder = GoIndexBasedPackageGraphBuilder()
      val graph = graphBuilder.buildPackageGraph(pkg)
      val dfsTree = buildDfsTree(pkg, graph)
      val cycles = dfsTree.computeCyclesFromRoot()
      // If another thread stored a result first, that earlier list wins and is returned.
      cache.putIfAbsent(pkg, cycles) ?: cycles
    }
  }
}
