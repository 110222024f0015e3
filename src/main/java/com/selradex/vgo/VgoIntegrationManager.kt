/*
 * Starts and drives Go module integration for a project. When integration is enabled, start
 * restores the module registry, subscribes to workspace model changes and creates a tracker for
 * each module that contains a go.mod or go.work file. A tracker's update request runs
 * updateAllModules under a mutex. That update queries module info for every tracked module, stores
 * it in the registry, updates the workspace model, and launches a toolchain scan per module.
 */
package com.selradex.vgo

import com.selradex.vgo.configuration.*
import com.selradex.vgo.project.*
import com.selradex.vgo.project.workspaceModel.*
import com.selradex.vgo.sdk.*
import com.intellij.openapi.components.*
import com.intellij.openapi.module.*
import com.intellij.openapi.project.*
import com.intellij.openapi.startup.*
import com.intellij.openapi.util.*
import com.intellij.openapi.vfs.*
import java.util.concurrent.*
import kotlinx.coroutines.*
import kotlinx.coroutines.sync.*

@Service(Service.Level.PROJECT)
class VgoIntegrationManager(private val project: Project, private val cs: CoroutineScope) {
  private val trackers = ConcurrentHashMap<Module, DependenciesTracker>()
  // Serializes updates, so two scheduled refreshes never write the registry at the same time.
  private val updating = Mutex()

  inner class DependenciesTracker(val module: Module) {
    fun scheduleUpdatingDependenciesOfAllModules() {
      // Updates all tracked modules, not only this tracker's own, and the call returns before the
      // work runs.
      cs.launch { updating.withLock { updateAllModules() } }
    }
  }

  fun start() {
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled) return
    VgoWorkspaceModelUpdater(project).restoreModulesRegistry()
    VgoWorkspaceModelAsyncChangeListener(project, cs).subscribe()
    for (module in ModuleManager.getInstance(project).modules) if (goModuleSettingsFiles(module).isNotEmpty()) trackers[module] = DependenciesTracker(module)
    // One request covers every tracked module, so only the first tracker is asked. With no
    // trackers, nothing is scheduled.
    trackers.values.firstOrNull()?.scheduleUpdatingDependenciesOfAllModules()
  }

  fun getTracker(module: Module): DependenciesTracker? = trackers[module]

  fun untrackModule(module: Module) {
    trackers.remove(module)
  }

  // Walks each content root on disk without entering vendor, testdata or hidden directories, and
  // keeps the go.mod and go.work files that the VFS can find.
  private fun goModuleSettingsFiles(module: Module) = ModuleRootManager.getInstance(module).contentRoots.flatMap { root ->
    root.toNioPath().toFile().walkTopDown().onEnter { it.name != "vendor" && it.name != "testdata" && !it.name.startsWith(".") }
      .filter { it.name == "go.mod" || it.name == "go.work" }.mapNotNull { LocalFileSystem.getInstance().findFileByPath(it.path) }.toList()
  }

  private suspend fun updateAllModules() {
    for (module in trackers.keys) {
      // The file walk runs again for each module on every update, so newly added go.mod files are
      // picked up.
      val infos = project.service<VgoModuleInfoProviderImpl>().getInfos(goModuleSettingsFiles(module), module, null).await()
      // Roots whose info has no module are left out, and for a duplicate root the last module is
      // kept.
      VgoModulesRegistry.getInstance(project).restoreModules(module, infos.mapNotNull { info -> info.module?.let { info.root to it } }.toMap())
    }
    VgoWorkspaceModelUpdater(project).update()
    trackers.keys.forEach { project.service<VgoToolchainService>().launchToolchainScan(it) }
  }

  companion object {
    val GOPROXY_MISSING = Key<Boolean>("go.proxy.missing")

    fun getInstance(project: Project): VgoIntegrationManager = project.service()
  }
}

class VgoIntegrationStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) = VgoIntegrationManager.getInstance(project).start()
}
