/*
 * Feeds the package graph builder a file's import specs, resolves each by import path relative to
 * the file's directory, and keys specs by their path, so equal paths share a key.
 */
package com.selradex.inspections.imports

import com.selradex.psi.*
import com.selradex.psi.impl.*

internal class GoIndexBasedPackageGraphBuilder : GoPackageGraphBuilder<GoImportSpec>() {
  override fun getAllImportsOfFile(file: GoFile) = file.imports

  override fun resolve(importSpec: GoImportSpec, file: GoFile) = GoPackage.findByImportPath(file.project, importSpec.path, file.virtualFile.parent)

  override fun GoImportSpec.getKey(): Any = path
}
