/*
 * Runs an SDK's go binary as a child process, set up through a chain of with- calls and started by
 * executeWithProgress. Lines from stdout and stderr go to the registered listeners, then a
 * termination event carries the exit code. The outcome reaches a callback as a status. A key
 * shared across all executors stops two runs with the same key from overlapping, and
 * GoExecutorTask bundles an executor with its key and callback.
 */
package com.selradex.util

import com.selradex.sdk.*
import com.selradex.vgo.configuration.*
import com.intellij.execution.process.*
import com.intellij.openapi.module.*
import com.intellij.openapi.progress.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import java.io.*
import java.nio.file.*
import java.util.concurrent.*
import kotlin.concurrent.*

class GoExecutor private constructor(private val project: Project, private var sdk: GoSdk) {
  private var parameters = emptyList<String>()
  private var workDirectory: String? = null
  private val listeners = ArrayList<ProcessListener>()

  fun withSdk(sdk: GoSdk) = apply { this.sdk = sdk }

  fun withPtyEnabled(enabled: Boolean) = this

  // Replaces any earlier parameters instead of appending to them.
  fun withParameters(vararg parameters: String) = apply { this.parameters = parameters.toList() }

  fun withWorkDirectory(path: String?) = apply { workDirectory = path }

  fun withProcessListener(listener: ProcessListener) = apply { listeners += listener }

  fun executeWithProgress(modal: Boolean, cancellable: Boolean, indicator: ProgressIndicator?, key: String, callback: (ExecutionResult) -> Unit) {
    // When a run with this key is already active, the call returns at once and the callback is
    // never invoked.
    if (running.putIfAbsent(key, true) != null) return
    try {
      callback(execute(indicator))
    }
    finally {
      // Released in finally, so a throwing execute or callback doesn't leave the key held.
      running.remove(key)
    }
  }

  private fun execute(indicator: ProgressIndicator?): ExecutionResult {
    val process = try {
      // The command is <home>/bin/go followed by the parameters. It runs in workDirectory when
      // that is set, with the project's configured environment added over the inherited one.
      ProcessBuilder(listOf(Paths.get(sdk.homePath, "bin", "go").toString()) + parameters)
        .apply { workDirectory?.let { directory(File(it)) } }
        .apply { environment().putAll(VgoProjectSettings.getInstance(project).environment) }
        .start()
    }
    catch (e: IOException) {
      // A failure to start is reported as EXECUTION_FAILED, and listeners receive no events.
      return ExecutionResult(ExecutionResult.Status.EXECUTION_FAILED)
    }
    // A newline is appended back to each line. The lock keeps stdout and stderr lines from being
    // delivered to listeners at the same time.
    fun pipe(stream: InputStream, type: Key<String>) = stream.bufferedReader().forEachLine { line ->
      synchronized(listeners) { listeners.forEach { it.onTextAvailable(ProcessEvent(line + "\n"), type) } }
    }
    // Stderr is drained on its own thread while this thread drains stdout, so a full pipe on
    // either side can't stall the child.
    val stderr = thread { pipe(process.errorStream, ProcessOutputTypes.STDERR) }
    pipe(process.inputStream, ProcessOutputTypes.STDOUT)
    // Both streams are read to the end before waiting, so every output event comes before the
    // termination event.
    stderr.join()
    val exitCode = process.waitFor()
    listeners.forEach { it.processTerminated(ProcessEvent(null, exitCode)) }
    return ExecutionResult(when {
      // Cancellation is only checked after the process ends, and the process is not stopped. A
      // canceled indicator takes precedence over the exit code.
      indicator?.isCanceled == true -> ExecutionResult.Status.CANCELLED
      exitCode == 0 -> ExecutionResult.Status.SUCCEEDED
      else -> ExecutionResult.Status.NON_ZERO_EXIT_CODE
    })
  }

  class ExecutionResult(val status: Status) {
    enum class Status { SUCCEEDED, EXECUTION_FAILED, NON_ZERO_EXIT_CODE, CANCELLED }
  }

  companion object {
    /**
     * Keys of the runs in progress, shared by all executors.
     */
    private val running = ConcurrentHashMap<String, Boolean>()

    /**
     * Starts with the project's SDK for the module; parameters, directory and listeners begin
     * empty.
     */
    fun `in`(project: Project, module: Module?) = GoExecutor(project, GoSdkService.getInstance(project).getSdk(module))
  }
}

class GoExecutorTask(val executor: GoExecutor, val key: String, val callback: (GoExecutor.ExecutionResult) -> Unit)

/**
 * Runs the task on the calling thread and blocks until the process ends and the callback returns.
 */
fun runGoExecutorTask(task: GoExecutorTask, indicator: ProgressIndicator?) = task.executor.executeWithProgress(false, true, indicator, task.key, task.callback)
