/*
 * Action that launches editGoEnvAction for the current project in a project-level coroutine scope,
 * and does nothing when there is no project.
 */
package com.selradex.vgo

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.components.*
import kotlinx.coroutines.*

class EditSystemGoEnvAction : AnAction() {
  // The platform injects this scope into the project service, so launched work is tied to the
  // project's lifetime.
  @Service(Service.Level.PROJECT)
  private class Scope(val cs: CoroutineScope)

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    project.service<Scope>().cs.launch { editGoEnvAction(project) }
  }
}
