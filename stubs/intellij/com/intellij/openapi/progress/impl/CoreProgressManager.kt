// Platform API stand-in.
package com.intellij.openapi.progress.impl

object CoreProgressManager {
  fun shouldKeepTasksAsynchronousInHeadlessMode() = System.getProperty("intellij.progress.task.ignoreHeadless").toBoolean()
}
