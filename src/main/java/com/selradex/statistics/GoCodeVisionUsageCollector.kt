/*
 * Declares a statistics event for clicks on implementation hints, tagged with a location:
 * interface.method for method specs and interface for anything else.
 */
package com.selradex.statistics

import com.selradex.psi.*
import com.intellij.internal.statistic.eventLog.*
import com.intellij.psi.*

object GoCodeVisionUsageCollector {
  private val GROUP = EventLogGroup("go.code.vision", 1)

  val IMPLEMENTATION_CLICKED_EVENT_ID = GROUP.registerEvent<String>("implementation.clicked", "location")

  fun getLocation(element: PsiElement) = if (element is GoMethodSpec) "interface.method" else "interface"
}
