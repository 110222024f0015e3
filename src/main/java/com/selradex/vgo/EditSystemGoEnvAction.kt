package com.selradex.vgo

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Edits the go env file in a dialog. */
class EditSystemGoEnvAction : AnAction() {
  @Service(Service.Level.PROJECT)
  private class Scope(val cs: CoroutineScope)

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    project.service<Scope>().cs.launch { editGoEnvAction(project) }
  }
}
