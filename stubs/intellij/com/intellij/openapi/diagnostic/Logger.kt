// Platform API stand-in.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  /**
   * Discards all debug output, unlike the platform logger.
   */
  fun debug(message: String, vararg details: Any?) {}

  fun info(message: String) = System.err.println("INFO [$category] $message")

  fun warn(message: String) = System.err.println("WARN [$category] $message")

  companion object {
    fun getInstance(cls: Class<*>) = Logger(cls.simpleName)
  }
}

inline fun <reified T : Any> logger() = Logger.getInstance(T::class.java)
