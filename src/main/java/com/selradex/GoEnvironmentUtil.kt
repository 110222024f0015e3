/*
 * Appends ".exe" to a binary path on Windows when it lacks one, and looks up the "Go tools
 * integration" notification group.
 */
package com.selradex

import com.intellij.notification.*
import com.intellij.openapi.util.*

object GoEnvironmentUtil {
  fun getBinaryFileNameForPath(path: String) = if (SystemInfoRt.isWindows && !path.endsWith(".exe")) "$path.exe" else path
}

object GoNotifications {
  fun getToolsIntegrationStickyGroup() = NotificationGroupManager.getInstance().getNotificationGroup("Go tools integration")
}
