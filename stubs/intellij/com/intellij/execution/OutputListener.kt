// Platform API stand-in.
package com.intellij.execution

import com.intellij.execution.process.*
import com.intellij.openapi.util.*

open class OutputListener : ProcessListener {
  private val stdout = StringBuilder()
  private val stderr = StringBuilder()
  private var exitCode = 0

  val output: ProcessOutput get() = ProcessOutput(stdout.toString(), stderr.toString(), exitCode)

  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    (if (outputType == ProcessOutputTypes.STDERR) stderr else stdout).append(event.text)
  }

  override fun processTerminated(event: ProcessEvent) = run { exitCode = event.exitCode }
}
