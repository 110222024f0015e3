// Platform API stand-in.
package com.intellij.platform.util.progress

suspend fun <T> withProgressText(text: String, action: suspend () -> T): T = action()

class ProgressReporter {
  suspend fun <T> itemStep(text: String, action: suspend () -> T): T = action()
}

/**
 * Ignores size and reports no progress.
 */
suspend fun <T> reportProgress(size: Int, action: suspend (ProgressReporter) -> T): T = action(ProgressReporter())
