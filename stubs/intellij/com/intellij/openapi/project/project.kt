// Stands in for the IntelliJ Platform API: an open project, with its one module.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManagerImpl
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
  /** Opens a directory as a project with one module whose content root is that directory. */
  @JvmStatic
  fun openProject(dir: Path): Project = Project(dir.toAbsolutePath().normalize())
}
