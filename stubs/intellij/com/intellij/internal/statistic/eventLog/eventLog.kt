// Platform API stand-in.
package com.intellij.internal.statistic.eventLog

import com.intellij.openapi.project.*

class EventLogGroup(val id: String, val version: Int) {
  fun <T> registerEvent(eventId: String, fieldName: String) = EventId1<T>(this, eventId, fieldName)
}

class EventId1<T>(private val group: EventLogGroup, private val eventId: String, private val fieldName: String) {
  /**
   * Prints the event to standard output and ignores the project, where the platform records it in
   * its usage statistics log.
   */
  fun log(project: Project?, value: T) = println("Usage statistics: ${group.id}.$eventId $fieldName=$value")
}
