// Platform API stand-in.
package com.intellij.openapi.application

import com.intellij.openapi.components.*
import java.awt.*

class Application internal constructor() : ComponentManagerImpl("com.intellij.applicationService") {
  val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()
}

object ApplicationManager {
  private val app by lazy { Application() }

  fun getApplication(): Application = app
}
