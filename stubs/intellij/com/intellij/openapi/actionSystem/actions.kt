// Stands in for the IntelliJ Platform API: actions, as plugin.xml registers them by id.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ExtensionBean
import com.intellij.openapi.project.Project

class AnActionEvent(val project: Project?)

abstract class AnAction(val text: String? = null) {
  abstract fun actionPerformed(e: AnActionEvent)
}

object ActionManager {
  fun getInstance() = this

  fun getAction(id: String) = ExtensionBean.of("actions.action").find { it.attribute("id") == id }?.let { ApplicationManager.getApplication().extension(it) as AnAction }
}
