// Platform API stand-in.
package com.intellij.execution.process

import com.intellij.openapi.util.*

class ProcessEvent(val text: String?, val exitCode: Int = 0)

/**
 * Unlike the platform, this stub has no SYSTEM output type.
 */
object ProcessOutputTypes {
  val STDOUT = Key<String>("stdout")
  val STDERR = Key<String>("stderr")
}

interface ProcessListener {
  fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}

  fun processTerminated(event: ProcessEvent) {}
}

class ProcessOutput(val stdout: String, val stderr: String, val exitCode: Int)
