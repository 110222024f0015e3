/*
 * Per-project settings service: an integration on/off flag and an environment map that keeps
 * insertion order. Subscribers to VGO_INTEGRATION_TOPIC hear changed() calls published on the
 * project message bus.
 */
package com.selradex.vgo.configuration

import com.intellij.openapi.components.*
import com.intellij.openapi.project.*
import com.intellij.util.messages.*

@Service(Service.Level.PROJECT)
class VgoProjectSettings {
  var isIntegrationEnabled = true
  val environment: MutableMap<String, String> = LinkedHashMap()

  fun interface VgoIntegrationListener {
    fun changed()
  }

  companion object {
    val VGO_INTEGRATION_TOPIC = Topic.create("Go modules integration", VgoIntegrationListener::class.java)

    fun getInstance(project: Project): VgoProjectSettings = project.service()
  }
}
