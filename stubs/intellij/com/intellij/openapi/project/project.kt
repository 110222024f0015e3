// Stands in for the IntelliJ Platform API.
package com.intellij.openapi.project

import com.intellij.openapi.components.*
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.launch
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Path

class Project internal constructor(dir: Path) : ComponentManagerImpl("com.intellij.projectService") {
  val basePath: String = dir.toString()
  val name: String = dir.fileName.toString()
  val modules: List<Module> = listOf(Module(this, name, LocalFileSystem.getInstance().findFileByNioFile(dir)!!))

  override fun toString() = "Project($name)"
}

object ProjectManager {
  fun openProject(dir: Path): Project = Project(dir.toAbsolutePath().normalize()).apply {
    ExtensionBean.of("com.intellij.postStartupActivity").forEach { bean -> coroutineScope.launch { (extension(bean) as ProjectActivity).execute(this@apply) } }
  }
}

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
class DumbService : com.intellij.openapi.util.ModificationTracker {
  override val modificationCount = 0L

  companion object {
    fun getInstance(project: Project): DumbService = project.getService(DumbService::class.java)
  }
}
