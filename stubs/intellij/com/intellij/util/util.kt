// Platform API stand-in.
package com.intellij.util

object EnvironmentUtil {
  fun getValue(name: String): String? = System.getenv(name)
}

object SystemProperties {
  fun getUserHome(): String = System.getProperty("user.home")
}

inline fun <reified T> Any?.asSafely(): T? = this as? T

object TimeoutUtil {
  fun getDurationMillis(startNanoTime: Long) = (System.nanoTime() - startNanoTime) / 1_000_000

  fun <E : Throwable> measureExecutionTime(block: () -> Unit): Long = System.nanoTime().also { block() }.let(::getDurationMillis)
}

class SmartList<T> : ArrayList<T>()
