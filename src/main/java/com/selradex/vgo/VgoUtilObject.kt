package com.selradex.vgo

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.*
import com.intellij.util.SystemProperties
import java.io.File
import java.nio.file.Paths

object VgoUtil {
  fun getGoPaths(project: Project?) = (getVariableFromEnvironment(project, "GOPATH") ?: Paths.get(SystemProperties.getUserHome(), "go").toString()).split(File.pathSeparator)

  /** The module cache: GOMODCACHE, else pkg/mod of the first GOPATH entry. */
  fun getDependenciesRoot(project: Project, module: Module?): VirtualFile? =
    LocalFileSystem.getInstance().findFileByPath(getVariableFromEnvironment(project, "GOMODCACHE") ?: Paths.get(getGoPaths(project).first(), "pkg", "mod").toString())
}
