// Platform API stand-in.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.*

suspend fun <T> Collection<T>.forEachConcurrent(action: suspend (T) -> Unit) = coroutineScope { forEach { launch { action(it) } } }
