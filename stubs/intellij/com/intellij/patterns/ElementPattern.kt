// Stands in for the IntelliJ Platform API.
package com.intellij.patterns

fun interface ElementPattern<T> {
  fun accepts(o: Any?): Boolean
}
