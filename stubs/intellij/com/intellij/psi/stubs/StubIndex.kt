// Stands in for the IntelliJ Platform API.
package com.intellij.psi.stubs

import com.intellij.openapi.util.*
import com.intellij.psi.tree.IFileElementType
import java.util.concurrent.ConcurrentHashMap

class StubIndex private constructor() {
  private val trackers = ConcurrentHashMap<IFileElementType, SimpleModificationTracker>()

  fun getPerFileElementTypeModificationTracker(type: IFileElementType): ModificationTracker = trackers.computeIfAbsent(type) { SimpleModificationTracker() }

  internal fun fileChanged(type: IFileElementType) = trackers[type]?.incModificationCount()

  companion object {
    private val instance = StubIndex()

    fun getInstance() = instance
  }
}
