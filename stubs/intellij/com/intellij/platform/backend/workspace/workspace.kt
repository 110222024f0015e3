// Stands in for the IntelliJ Platform API.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.impl.BuilderSnapshot
import com.intellij.platform.backend.workspace.impl.WorkspaceModelInternal
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.VersionedStorageChange
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.MutableSharedFlow

@Service(Service.Level.PROJECT)
class WorkspaceModel(private val project: Project) : WorkspaceModelInternal {
  val virtualFileUrlManager = VirtualFileUrlManager()
  @Volatile
  var currentSnapshot = EntityStorage(project.modules.map { ModuleEntity(it.name, it) })
    private set
  private val changes = MutableSharedFlow<VersionedStorageChange>(extraBufferCapacity = Int.MAX_VALUE)
  val eventLog = object : Flow<VersionedStorageChange> {
    override suspend fun collect(collector: FlowCollector<VersionedStorageChange>) {
      project.eventListeners += currentCoroutineContext().job
      changes.collect(collector)
    }
  }

  fun updateProjectModel(description: String, updater: (MutableEntityStorage) -> Unit) = synchronized(this) {
    replace(MutableEntityStorage.from(currentSnapshot).also(updater))
  }

  override fun replaceProjectModel(replacement: StorageReplacement) = synchronized(this) {
    (replacement.base === currentSnapshot).also { if (it) replace(replacement.builder) }
  }

  override fun getBuilderSnapshot() = BuilderSnapshot(currentSnapshot)

  private fun replace(storage: EntityStorage) {
    val before = currentSnapshot
    currentSnapshot = EntityStorage(storage.entities(com.intellij.platform.workspace.storage.WorkspaceEntity::class.java).toList())
    ProjectRootManager.getInstance(project).incModificationCount()
    changes.tryEmit(VersionedStorageChange(before, currentSnapshot))
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): WorkspaceModel = project.service()
  }
}

class StorageReplacement(internal val base: EntityStorage, internal val builder: MutableEntityStorage)

val Project.workspaceModel get() = WorkspaceModel.getInstance(this)

fun VirtualFile.toVirtualFileUrl(manager: VirtualFileUrlManager) = manager.getOrCreateFromUrl(url)
