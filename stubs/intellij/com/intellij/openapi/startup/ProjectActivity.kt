// Stands in for the IntelliJ Platform API: work that starts once a project has opened.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
