// Platform API stand-in.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.*
import com.intellij.openapi.components.*
import com.intellij.openapi.project.*

class AnActionEvent(val project: Project?)

abstract class AnAction(val text: String? = null) {
  abstract fun actionPerformed(e: AnActionEvent)
}

object ActionManager {
  fun getInstance() = this

  fun getAction(id: String) = ExtensionBean.of("actions.action").find { it.attribute("id") == id }?.let { ApplicationManager.getApplication().extension(it) as AnAction }
}
