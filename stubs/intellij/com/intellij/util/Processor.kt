// Platform API stand-in.
package com.intellij.util

fun interface Processor<T> {
  fun process(t: T): Boolean
}

object CommonProcessors {
  open class CollectProcessor<T>(private val collection: MutableCollection<T>) : Processor<T> {
    override fun process(t: T): Boolean {
      if (accept(t)) collection.add(t)
      return true
    }

    protected open fun accept(t: T?) = true
  }
}

object Processors {
  /**
   * Never checks for cancellation, unlike the platform's version.
   */
  fun <T> cancelableCollectProcessor(collection: MutableCollection<T>): Processor<T> = CommonProcessors.CollectProcessor(collection)
}
