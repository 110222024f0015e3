// Platform API stand-in.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.*

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend () -> T): T = action()
