// Platform API stand-in.
package com.intellij.internal.performanceTests

import com.intellij.openapi.project.*

object ProjectInitializationDiagnosticService {
  fun interface ActivityTracker {
    fun activityFinished()
  }

  // In this stub the returned tracker ignores activityFinished and nothing is recorded.
  fun registerTracker(project: Project, name: String) = ActivityTracker {}
}
