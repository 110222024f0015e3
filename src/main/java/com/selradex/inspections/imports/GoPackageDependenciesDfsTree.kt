package com.selradex.inspections.imports

import com.selradex.psi.impl.GoPackage

/**
 * Tree edges from one DFS run. Back edges point to a node still on the DFS stack, so each one
 * closes a cycle.
 */
class GoPackageDependenciesDfsTree(
  val root: GoPackage,
  private val parentOf: MutableMap<GoPackage, GoPackage>,
  private val childrenOf: MutableMap<GoPackage, MutableList<GoPackage>>,
  private val backEdges: MutableMap<GoPackage, MutableList<GoPackage>>
) {
  constructor(root: GoPackage) : this(root, mutableMapOf(), mutableMapOf(), mutableMapOf())

  fun addChild(parent: GoPackage, child: GoPackage) {
    childrenOf.getOrPut(parent) { mutableListOf() }.add(child)
    // buildDfsTree adds a node as a child only on first discovery, so every node except the root
    // has exactly one parent.
    parentOf[child] = parent
  }

  fun addBackEdge(from: GoPackage, to: GoPackage) {
    backEdges.getOrPut(from) { mutableListOf() }.add(to)
  }

  /**
   * Returns one path from the root for every node that has a back edge leading to the root.
   */
  fun computeCyclesFromRoot() = backEdges
    .filter { (_, tos) -> tos.any { it == root } }
    .keys
    .map { getPathToRoot(it).toList() }

  private fun getPathToRoot(from: GoPackage): Sequence<GoPackage> = sequence {
    if (from == root) {
      yield(root)
      return@sequence
    }
    // Every node other than the root must have been added as a child of some node
    val parent = parentOf[from]
    // Fails for a node never added as a child.
    require(parent != null)
    yieldAll(getPathToRoot(parent))
    yield(from)
  }
}
