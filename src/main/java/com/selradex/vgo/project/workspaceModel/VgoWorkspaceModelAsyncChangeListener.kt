/*
 * Keeps module tracking in step with module entity changes in the workspace model's event log:
 * added or replaced modules make the module's tracker reschedule dependency updates for all
 * modules, and removed modules are untracked. subscribe starts the collection in the given scope,
 * and each private extension resolves the entity against the storage on its side of the change.
 */
package com.selradex.vgo.project.workspaceModel

import com.selradex.vgo.VgoIntegrationManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntityChange
import com.intellij.platform.workspace.storage.VersionedStorageChange
import com.intellij.workspaceModel.ide.impl.legacyBridge.module.findModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VgoWorkspaceModelAsyncChangeListener(
  private val project: Project,
  private val cs: CoroutineScope
) {

  fun subscribe() {
    // Each call launches another collector, so calling subscribe twice handles every change twice;
    // collection lasts as long as cs is active.
    cs.launch {
      val workspaceModel = WorkspaceModel.getInstance(project)
      workspaceModel.eventLog.collect { event ->
        for (change in event.getChanges(ModuleEntity::class.java)) {
          when (change) {
            is EntityChange.Added -> event.update(change.newEntity)
            is EntityChange.Replaced -> event.update(change.newEntity)
            is EntityChange.Removed -> event.untrack(change.oldEntity)
          }
        }
      }
    }
  }

  private fun VersionedStorageChange.update(entity: ModuleEntity) {
    // A module that cannot be resolved in the new storage, or that has no tracker, is skipped
    // without any effect.
    val module = entity.findModule(storageAfter) ?: return
    val tracker = VgoIntegrationManager.getInstance(project).getTracker(module)
    tracker?.scheduleUpdatingDependenciesOfAllModules()
  }

  // Removed modules are only resolvable in the storage before the change.
  private fun VersionedStorageChange.untrack(entity: ModuleEntity) {
    val module = entity.findModule(storageBefore) ?: return
    VgoIntegrationManager.getInstance(project).untrackModule(module)
  }
}
