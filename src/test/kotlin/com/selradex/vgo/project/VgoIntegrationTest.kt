/*
 * Opens test projects holding Go modules and checks what the modules registry, package lookup and
 * integration manager report. Each project also gets a lib module and waits until idle, so the
 * first scan has finished. The tests cover an app that replaces lib with ./lib, a registry rebuilt
 * from the workspace model, a removed module losing its tracker, and a go.work read under every
 * forced go list execution mode.
 */
package com.selradex.vgo.project

import com.selradex.*
import com.selradex.psi.impl.*
import com.selradex.vgo.*
import com.selradex.vgo.project.workspaceModel.*
import com.intellij.openapi.components.*
import com.intellij.openapi.project.*
import com.intellij.platform.backend.workspace.*
import com.intellij.platform.workspace.jps.entities.*
import kotlinx.coroutines.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class VgoIntegrationTest {
  private fun open(vararg files: Pair<String, String>) = testProject(*files, "lib/go.mod" to "module example.com/lib\n", "lib/lib.go" to "package lib\n").apply { awaitIdle() }

  private val app = "go.mod" to "module example.com/app\n\ngo 1.19\n\nrequire example.com/lib v0.0.0\n\nreplace example.com/lib => ./lib\n"

  /**
   * Renders each module as its import path, root folder name and dependencies, sorted so registry
   * order does not matter.
   */
  private fun Project.modules() = VgoModulesRegistry.getInstance(this).getModules(modules.single()).map { "${it.importPath} ${it.root.name} ${it.dependencies}" }.sorted()

  @Test
  fun `opening a project reads its Go modules, update and restore round-trip, and a removed module is untracked`() {
    val project = open(app)
    val module = project.modules.single()
    val expected = listOf("example.com/app ${module.contentRoot.name} [example.com/lib@v0.0.0 => ./lib]", "example.com/lib lib []")
    assertEquals(expected, project.modules())
    assertEquals(listOf("lib"), GoPackage.findByImportPath(project, "example.com/lib", module.contentRoot).map { it.getName() })

    // Emptying the registry for the module and then rebuilding it from the workspace model must
    // give back the same list.
    VgoModulesRegistry.getInstance(project).restoreModules(module, emptyMap())
    VgoWorkspaceModelUpdater(project).restoreModulesRegistry()
    assertEquals(expected, project.modules())

    assertNotNull(VgoIntegrationManager.getInstance(project).getTracker(module))
    // Removing the only module entity and waiting must make the manager drop its tracker for the
    // module.
    WorkspaceModel.getInstance(project).updateProjectModel("remove") { it.removeEntity(it.entities(ModuleEntity::class.java).single()) }
    project.awaitIdle()
    assertNull(VgoIntegrationManager.getInstance(project).getTracker(module))
  }

  @Test
  fun `a go work covers the go mods it uses, each execution mode reads them, and a folder whose go list fails gives nothing`() {
    val project = open("w/go.work" to "go 1.19\n\nuse (\n\t./a\n\t./b\n)\n", "w/a/go.mod" to "module example.com/a\n", "w/b/go.mod" to "module example.com/b\n", "c/go.mod" to "module c\n\nbad\n")
    val module = project.modules.single()
    val root = module.contentRoot
    val files = listOf("w/go.work", "w/a/go.mod", "w/b/go.mod", "c/go.mod").map { root.findFileByRelativePath(it)!! }
    // Only w/go.work and c/go.mod are kept: the go.mod files of a and b are covered by the go.work
    // that uses them.
    assertEquals(listOf("w/go.work", "c/go.mod").map { root.findFileByRelativePath(it) }, project.service<VgoModuleInfoProviderImpl>().getModuleSettingsMerged(module, files))
    for (mode in VgoOptimizedModuleInfoProviderImpl.Companion.ExecutionMode.values()) {
      System.setProperty("go.modules.force.go.list.execution.mode", mode.name)
      assertEquals(mode, VgoOptimizedModuleInfoProviderImpl.getForcedExecutionMode())
      val infos = runBlocking { project.service<VgoModuleInfoProviderImpl>().getInfos(files, module, null).await() }
      // a and b come in through the go.work, while c, whose go.mod has the bad line, gives no
      // info.
      assertEquals(listOf("a example.com/a", "b example.com/b"), infos.map { "${it.root.name} ${it.module?.importPath}" }.sorted())
      // In Parallel mode only, a provider on an already cancelled scope must throw
      // CancellationException. If it hung, withTimeoutOrNull would return null after 9000 ms and
      // the assertion would fail.
      if (mode.name == "Parallel") assertThrows(CancellationException::class.java) { runBlocking { withTimeoutOrNull(9000) { VgoOptimizedModuleInfoProviderImpl(CoroutineScope(Job().apply { cancel() })).getInfos(files, module, null).await() } } }
    }
    // Cleared so the forced mode does not reach later tests in the same JVM.
    System.clearProperty("go.modules.force.go.list.execution.mode")
  }
}
