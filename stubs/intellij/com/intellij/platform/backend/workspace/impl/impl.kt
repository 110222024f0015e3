// Platform API stand-in.
package com.intellij.platform.backend.workspace.impl

import com.intellij.platform.backend.workspace.*
import com.intellij.platform.workspace.storage.*

interface WorkspaceModelInternal {
  fun replaceProjectModel(replacement: StorageReplacement): Boolean

  fun getBuilderSnapshot(): BuilderSnapshot
}

class BuilderSnapshot(private val base: EntityStorage) {
  val builder = MutableEntityStorage.from(base)

  private fun EntityStorage.list() = entities(WorkspaceEntity::class.java).toList()

  fun areEntitiesChanged() = builder.list() != base.list()

  fun getStorageReplacement() = StorageReplacement(base, builder)
}
