/*
 * Checks import-cycle detection in a module example.com/m whose packages are built from a compact
 * import spec. The tests cover the inspection's message and how it clears after an edit, the
 * cycles a DFS over the package graph finds, and the import modification tracker.
 */
package com.selradex.inspections.imports

import com.selradex.*
import com.selradex.psi.*
import com.selradex.psi.impl.*
import com.selradex.vgo.configuration.*
import com.intellij.codeInspection.*
import com.intellij.openapi.project.*
import com.intellij.psi.*
import java.nio.file.*
import kotlin.io.path.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GoCyclicImportsInspectionTest {
  /**
   * Each pair is a package name and its space-separated imports; a name with a dot is kept as it
   * is, and the others get example.com/m/. So "a" to "b" writes a/a.go importing example.com/m/b,
   * and an empty string leaves an empty import block.
   */
  private fun project(vararg packages: Pair<String, String>) = testProject("go.mod" to "module example.com/m\n", *packages.map { (p, imports) ->
    "$p/$p.go" to "package $p\n\nimport (\n" + imports.split(' ').filter(String::isNotEmpty).joinToString("") { "\t\"${if ('.' in it) it else "example.com/m/$it"}\"\n" } + ")\n\nfunc F() {\n}\n"
  }.toTypedArray())

  /**
   * Builds the graph from the package of p/p.go, roots a DFS tree there and returns each cycle as
   * a list of package names.
   */
  private fun Project.cycles(p: String) = buildDfsTree(GoPackage.of(psi("$p/$p.go"))!!, GoIndexBasedPackageGraphBuilder().buildPackageGraph(GoPackage.of(psi("$p/$p.go"))!!))
    .computeCyclesFromRoot().map { cycle -> cycle.map { it.getName() } }

  @Test
  fun `a cycle is reported on the package clause, and no more once an import of it is edited away`() {
    // a imports b, b imports c and c imports a: one cycle through all three.
    val project = project("a" to "b", "b" to "c", "c" to "a")
    val problem = InspectionEngine.runInspections(project.psi("a/a.go")).single()
    assertTrue(problem.psiElement is GoPackageClause)
    assertEquals("Import cycle not allowed:\nexample.com/m/a ->\nexample.com/m/b ->\nexample.com/m/c ->\nexample.com/m/a", problem.descriptionTemplate)
    val c = project.psi("c/c.go")
    // Removing c's whole import list breaks the cycle.
    PsiDocumentManager.getInstance(project).getDocument(c).replaceString(c.importList!!.textRange.startOffset, c.importList!!.textRange.endOffset, "")
    assertEquals(emptyList<Any>(), InspectionEngine.runInspections(project.psi("a/a.go")))
  }

  @Test
  fun `self imports are cycles, test files and packages out of the project add no edge`() {
    assertEquals(listOf(listOf("a")), project("a" to "a").cycles("a"))
    val project = project("a" to "b", "b" to "")
    // This test file is written to disk after the project opens; it imports a, so it would close a
    // cycle if test files counted.
    Path.of(project.basePath, "b/b_test.go").writeText("package b\n\nimport \"example.com/m/a\"\n")
    assertEquals(emptyList<Any>(), project.cycles("a"))
    val outside = project("a" to "github.com/gorilla/mux")
    // GOPATH points at a fixture so that the mux import resolves outside the project.
    VgoProjectSettings.getInstance(outside).environment["GOPATH"] = javaClass.getResource("/http/gopath")!!.path
    assertEquals(emptyList<Any>(), GoIndexBasedPackageGraphBuilder().buildPackageGraph(GoPackage.of(outside.psi("a/a.go"))!!).dependencies.values.flatten())
  }

  @Test
  fun `an edit under an import bumps the import tracker, an edit elsewhere does not`() {
    val project = project("a" to "b", "b" to "")
    val tracker = getGoImportModificationTracker(project)
    val a = project.psi("a/a.go")
    val before = tracker.modificationCount
    // Inserts just after the opening brace of F's body, away from any import.
    val body = a.text.indexOf("{\n}")
    PsiDocumentManager.getInstance(project).getDocument(a).replaceString(body + 1, body + 1, "\tprintln()\n")
    assertEquals(before, tracker.modificationCount)
    val path = a.text.indexOf("m/b")
    // indexOf finds the m of m/b, so offsets +2 to +3 swap b for c and edit an import path.
    PsiDocumentManager.getInstance(project).getDocument(a).replaceString(path + 2, path + 3, "c")
    assertTrue(tracker.modificationCount > before)
  }
}
