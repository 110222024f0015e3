// Stands in for the IntelliJ Platform API: whether background tasks stay asynchronous in a headless IDE.
package com.intellij.openapi.progress.impl

object CoreProgressManager {
  @JvmStatic
  fun shouldKeepTasksAsynchronousInHeadlessMode() = System.getProperty("intellij.progress.task.ignoreHeadless").toBoolean()
}
