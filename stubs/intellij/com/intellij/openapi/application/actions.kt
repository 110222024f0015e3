// Stands in for the IntelliJ Platform API: read and write actions (here the action simply runs).
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

suspend fun <T> smartReadAction(project: Project, action: () -> T): T = action()

suspend fun <T> writeAction(action: () -> T): T = action()
