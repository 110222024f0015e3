// Platform API stand-in.
package com.intellij.openapi.application

import com.intellij.openapi.project.*

suspend fun <T> smartReadAction(project: Project, action: () -> T): T = action()

/**
 * Runs the action directly, unlike the platform, which holds the write lock.
 */
suspend fun <T> writeAction(action: () -> T): T = action()

object WriteAction {
  fun <T, E : Throwable> computeAndWait(action: () -> T): T = action()
}

fun <T> runWriteAction(action: () -> T): T = action()

fun runInEdt(runnable: () -> Unit) = javax.swing.SwingUtilities.invokeLater(runnable)

val kotlinx.coroutines.Dispatchers.EDT: kotlinx.coroutines.CoroutineDispatcher
  get() = EdtDispatcher

private object EdtDispatcher : kotlinx.coroutines.CoroutineDispatcher() {
  override fun dispatch(context: kotlin.coroutines.CoroutineContext, block: Runnable) = javax.swing.SwingUtilities.invokeLater(block)
}
