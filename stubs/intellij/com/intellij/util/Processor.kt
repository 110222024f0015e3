// Stands in for the IntelliJ Platform API: a processor of items, which answers false to stop.
package com.intellij.util

fun interface Processor<T> {
  fun process(t: T): Boolean
}
