// Platform API stand-in.
package com.intellij.patterns

fun interface ElementPattern<T> {
  fun accepts(o: Any?): Boolean
}
