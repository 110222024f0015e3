package com.selradex.vgo

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SystemProperties
import java.io.File
import java.nio.file.Paths

object VgoUtil {
  @JvmStatic
  fun getGoPaths(project: Project?) = (getVariableFromEnvironment(project, "GOPATH") ?: Paths.get(SystemProperties.getUserHome(), "go").toString()).split(File.pathSeparator)

  /** The module cache: GOMODCACHE, else pkg/mod of the first GOPATH entry. */
  @JvmStatic
  fun getDependenciesRoot(project: Project, module: Module?): VirtualFile? =
    LocalFileSystem.getInstance().findFileByPath(getVariableFromEnvironment(project, "GOMODCACHE") ?: Paths.get(getGoPaths(project).first(), "pkg", "mod").toString())
}
