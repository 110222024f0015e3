// Platform API stand-in.
package com.intellij.notification

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.project.*

enum class NotificationType { WARNING }

abstract class NotificationAction(val text: String) {
  abstract fun actionPerformed(e: AnActionEvent, notification: Notification)
}

class Notification(private var text: String) {
  fun addAction(action: NotificationAction) {
    text += " [${action.text}]"
  }

  /**
   * Prints the text to standard output in this stub, ignoring the project, unlike the platform,
   * which shows a notification.
   */
  fun notify(project: Project?) = println(text)
}

class NotificationGroup(private val id: String) {
  fun createNotification(content: String, type: NotificationType) = Notification("Notification ($id, $type): $content")
}

object NotificationGroupManager {
  fun getInstance() = this

  fun getNotificationGroup(id: String) = NotificationGroup(id)
}
