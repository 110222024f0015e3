// Stands in for the IntelliJ Platform API.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.*

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend () -> T): T = action()
