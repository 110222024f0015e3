// Stands in for the IntelliJ Platform API.
package com.intellij.util

fun interface Processor<T> {
  fun process(t: T): Boolean
}
