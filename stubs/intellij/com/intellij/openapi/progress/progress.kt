// Stands in for the IntelliJ Platform API: progress of background work.
package com.intellij.openapi.progress

interface ProgressIndicator {
  val isCanceled: Boolean
}

object ProgressManager {
  @JvmStatic
  fun checkCanceled() {}
}
