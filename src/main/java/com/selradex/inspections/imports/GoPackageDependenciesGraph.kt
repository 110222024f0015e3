package com.selradex.inspections.imports

import com.selradex.psi.impl.GoPackage

class GoPackageDependenciesGraph(
  val dependencies: MutableMap<GoPackage, List<GoPackage>>
) {
  constructor() : this(mutableMapOf())

  /**
   * A package with no recorded entry counts as having no dependencies.
   */
  fun getDependencies(pkg: GoPackage): List<GoPackage> = dependencies[pkg].orEmpty()
}
