// Platform API stand-in.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.components.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.platform.backend.workspace.impl.*
import com.intellij.platform.workspace.jps.entities.*
import com.intellij.platform.workspace.storage.*
import com.intellij.platform.workspace.storage.url.*
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*

@Service(Service.Level.PROJECT)
class WorkspaceModel(private val project: Project) : WorkspaceModelInternal {
  val virtualFileUrlManager = VirtualFileUrlManager()
  @Volatile
  var currentSnapshot = EntityStorage(project.modules.map { ModuleEntity(it.name, it) })
    private set
  private val collectors = CopyOnWriteArrayList<FlowCollector<VersionedStorageChange>>()
  val eventLog = object : Flow<VersionedStorageChange> {
    override suspend fun collect(collector: FlowCollector<VersionedStorageChange>) {
      project.eventListeners += currentCoroutineContext().job
      collectors += collector
      awaitCancellation()
    }
  }

  // Runs under this object's lock with no write action and ignores the description, unlike the
  // platform, which requires a write action.
  fun updateProjectModel(description: String, updater: (MutableEntityStorage) -> Unit) = synchronized(this) {
    replace(MutableEntityStorage.from(currentSnapshot).also(updater))
  }

  override fun replaceProjectModel(replacement: StorageReplacement) = synchronized(this) {
    (replacement.base === currentSnapshot).also { if (it) replace(replacement.builder) }
  }

  override fun getBuilderSnapshot() = BuilderSnapshot(currentSnapshot)

  private fun replace(storage: EntityStorage) {
    val before = currentSnapshot
    currentSnapshot = EntityStorage(storage.entities(WorkspaceEntity::class.java).toList())
    runBlocking { collectors.forEach { it.emit(VersionedStorageChange(before, currentSnapshot)) } }
  }

  companion object {
    fun getInstance(project: Project): WorkspaceModel = project.service()
  }
}

class StorageReplacement(internal val base: EntityStorage, internal val builder: MutableEntityStorage)

val Project.workspaceModel get() = WorkspaceModel.getInstance(this)

fun VirtualFile.toVirtualFileUrl(manager: VirtualFileUrlManager) = manager.getOrCreateFromUrl(url)
