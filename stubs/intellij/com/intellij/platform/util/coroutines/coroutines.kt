// Stands in for the IntelliJ Platform API.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.*

suspend fun <T> Collection<T>.forEachConcurrent(action: suspend (T) -> Unit) = coroutineScope { forEach { launch { action(it) } } }
