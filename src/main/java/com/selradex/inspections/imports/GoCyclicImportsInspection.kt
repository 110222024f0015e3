/*
 * Reports a problem on a Go file's package clause when the file's package lies on an import cycle.
 * The cycles come from the project-level result service. Only the shortest cycle is shown, written
 * as a chain of import paths.
 */
package com.selradex.inspections.imports

import com.selradex.inspections.core.GoInspectionBase
import com.selradex.inspections.core.GoProblemsHolder
import com.selradex.psi.GoFile
import com.selradex.psi.GoPackageClause
import com.selradex.psi.GoVisitor
import com.selradex.psi.impl.GoPackage
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElementVisitor

class GoCyclicImportsInspection : GoInspectionBase() {

  override fun buildVisitor(
    holder: GoProblemsHolder,
    session: LocalInspectionToolSession,
  ): PsiElementVisitor {
    return object : GoVisitor() {
      override fun visitPackageClause(o: GoPackageClause) {
        val file = o.containingFile as? GoFile ?: return
        val pkg = GoPackage.of(file) ?: return
        val project = file.project

        val result = project
          .service<GoCyclicImportsResultService>()
          .getImportCycles(pkg)

        if (result.isEmpty()) return
        // minBy picks the cycle with the fewest packages; on a tie the first one in list order is
        // kept.
        val cycle = result.minBy { it.size }

        // pkg is appended after the cycle's packages; each entry prints as its import path, or its
        // name when no path is returned, one per line joined by " ->".
        val cycleString = (cycle + pkg)
          .map { it.getImportPath(false) ?: it.getName() }
          .joinToString(" ->\n")
        holder.registerProblem(o, message("go.inspection.problem.cyclic.imports.not.allowed", cycleString))
      }
    }
  }

}
