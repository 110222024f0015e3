/*
 * Reads the Go environment off the UI thread, edits it in a modal dialog, writes it back, then
 * clears the missing-proxy flag and notifies integration listeners.
 */
package com.selradex.vgo

import com.selradex.vgo.configuration.VgoProjectSettings
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun editGoEnvAction(project: Project) {
  // A null read falls back to an empty ordered map.
  val currentEnv = withContext(Dispatchers.IO) { readGoEnv()?.toMutableMap() ?: LinkedHashMap() }
  val dialog = EditSystemGoEnvDialog(project, currentEnv)
  val applyGoEnv = withContext(Dispatchers.EDT) {
    dialog.showAndGet()
  }
  if (!applyGoEnv) return

  val envs = dialog.envs
  withContext(Dispatchers.IO) { writeGoEnv(envs) }
  VgoIntegrationManager.GOPROXY_MISSING[project] = false
  project.messageBus.syncPublisher(VgoProjectSettings.VGO_INTEGRATION_TOPIC).changed()
}
