// Platform API stand-in.
package com.intellij.openapi.progress

import kotlinx.coroutines.*

interface ProgressIndicator {
  val isCanceled: Boolean
}

object ProgressManager {
  /**
   * Never throws here, unlike the platform, which throws when the current task is cancelled.
   */
  fun checkCanceled() {}
}

suspend fun checkCanceled() = kotlinx.coroutines.currentCoroutineContext().ensureActive()
