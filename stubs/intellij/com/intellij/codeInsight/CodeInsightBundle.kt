// Platform API stand-in.
package com.intellij.codeInsight

import java.text.*

object CodeInsightBundle {
  private val messages = mapOf("n.of.m" to "{0} of {1}")

  // This stub knows only the n.of.m key, unlike the platform bundle, and any other key throws
  // here.
  fun message(key: String, vararg params: Any) = MessageFormat.format(messages.getValue(key), *params)
}
