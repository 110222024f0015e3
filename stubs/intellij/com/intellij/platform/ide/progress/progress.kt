// Stands in for the IntelliJ Platform API: work under a background progress (there is no status bar to show it in).
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend () -> T): T = action()
