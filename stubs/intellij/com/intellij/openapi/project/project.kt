// Platform API stand-in.
package com.intellij.openapi.project

import com.intellij.openapi.components.*
import com.intellij.openapi.startup.*
import kotlinx.coroutines.*
import com.intellij.openapi.module.*
import com.intellij.openapi.vfs.*
import java.nio.file.*

class Project internal constructor(dir: Path) : ComponentManagerImpl("com.intellij.projectService") {
  val basePath: String = dir.toString()
  val name: String = dir.fileName.toString()
  // A single module rooted at the directory, not the configured modules.
  val modules: List<Module> = listOf(Module(this, name, LocalFileSystem.getInstance().findFileByNioFile(dir)!!))
}

object ProjectManager {
  fun openProject(dir: Path): Project = Project(dir.toAbsolutePath().normalize()).apply {
    ExtensionBean.of("com.intellij.postStartupActivity").forEach { bean -> coroutineScope.launch { (extension(bean) as ProjectActivity).execute(this@apply) } }
  }
}

@Service(Service.Level.PROJECT)
class DumbService : com.intellij.openapi.util.ModificationTracker {
  /**
   * Never changes here.
   */
  override val modificationCount = 0L

  companion object {
    fun getInstance(project: Project): DumbService = project.service()
  }
}
