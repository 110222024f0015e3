// Stands in for the IntelliJ Platform API.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  private fun log(level: String, message: String, t: Throwable?) {
    System.err.println("$level [$category] $message")
    t?.printStackTrace()
  }

  fun debug(message: String, vararg details: Any?) {
    if (System.getProperty("idea.log.debug") != null) log("DEBUG", message + details.joinToString(""), null)
  }

  fun info(message: String) = log("INFO", message, null)

  fun warn(message: String, t: Throwable? = null) = log("WARN", message, t)

  companion object {
    fun getInstance(cls: Class<*>) = Logger(cls.simpleName)
  }
}

inline fun <reified T : Any> logger() = Logger.getInstance(T::class.java)
