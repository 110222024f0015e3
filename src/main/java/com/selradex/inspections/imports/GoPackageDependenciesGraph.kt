/*
 * Runs an iterative depth-first search over a package dependency map from one source package and
 * records the resulting tree and back edges. Each stack entry pairs a package with an iterator
 * over its dependencies, so the top entry resumes where it stopped. Packages still on the stack
 * are Processing, so an edge reaching one of them closes a cycle.
 */
package com.selradex.inspections.imports

import com.selradex.psi.impl.GoPackage

class GoPackageDependenciesGraph(
  val dependencies: MutableMap<GoPackage, List<GoPackage>>
) {
  constructor() : this(mutableMapOf())

  /**
   * Packages with no entry get an empty list and so end up as leaves.
   */
  fun getDependencies(pkg: GoPackage): List<GoPackage> = dependencies[pkg].orEmpty()
}

enum class DfsNodeState { Processing, Visited }

/**
 * Perform a Depth-first search (DFS) in a graph starting from a given node [source].
 */
fun buildDfsTree(source: GoPackage, graph: GoPackageDependenciesGraph): GoPackageDependenciesDfsTree {
  val stack = ArrayDeque<Pair<GoPackage, Iterator<GoPackage>>>()
  // State for nodes
  val nodeState = mutableMapOf<GoPackage, DfsNodeState?>()

  fun push(pkg: GoPackage) {
    stack.addLast(pkg to graph.getDependencies(pkg).iterator())
  }
  fun pop() = stack.removeLast()
  fun top() = stack.last()

  push(source)
  nodeState[source] = DfsNodeState.Processing

  val dfsTree = GoPackageDependenciesDfsTree(source)
  while (stack.isNotEmpty()) {
    val (from, depsIter) = top()
    if (depsIter.hasNext()) {
      val to = depsIter.next()
      when (nodeState[to]) {
        null -> {
          push(to)
          nodeState[to] = DfsNodeState.Processing
          dfsTree.addChild(from, to)
        }
        DfsNodeState.Processing -> dfsTree.addBackEdge(from, to)
        DfsNodeState.Visited -> { /* ignore already processed */ }
      }
    } else {
      pop()
      nodeState[from] = DfsNodeState.Visited
    }
  }
  return dfsTree
}
