// Platform API stand-in.
package org.jetbrains.concurrency

import java.util.concurrent.*
import kotlinx.coroutines.future.*

class Promise<T>(private val future: CompletableFuture<T>) {
  suspend fun await(): T = future.await()
}

fun <T> CompletableFuture<T>.asPromise() = Promise(this)

fun <T> resolvedPromise(value: T) = Promise(CompletableFuture.completedFuture(value))
