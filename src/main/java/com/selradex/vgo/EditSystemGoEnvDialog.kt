/*
 * Modal dialog editing Go environment variables through one bound field; the caller reads the
 * result from envs after the dialog closes.
 */
package com.selradex.vgo

import com.selradex.i18n.GoBundle
import com.selradex.vgo.configuration.VgoEnvironmentVariablesField
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * _envs starts as the caller's map and is replaced, not mutated, when the bound property is
 * written.
 */
internal class EditSystemGoEnvDialog(project: Project, private var _envs: Map<String, String>) : DialogWrapper(project) {
  init {
    title = GoBundle.message("vgo.edit.system.go.environment.dialog.title")
    init()
  }

  val envs: Map<String, String>
    get() = _envs.toMap()

  override fun createCenterPanel(): JComponent = panel {
    row(GoBundle.message("go.settings.modules.environment.label")) {
      cell(VgoEnvironmentVariablesField())
        .align(AlignX.FILL)
        .comment(GoBundle.message("go.settings.modules.environment.context.help"))
        .bind({ component -> component.envs }, { component, envs -> component.envs = envs },
              MutableProperty({ _envs }, { _envs = it }))
    }
  }
}
