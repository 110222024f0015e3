// Platform API stand-in.
package com.intellij.openapi.startup

import com.intellij.openapi.project.*

interface ProjectActivity {
  suspend fun execute(project: Project)
}
