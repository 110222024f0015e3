/*
 * Resolves where Go keeps code for a project: the GOPATH entries, which default to a go folder in
 * the user's home, and the module download cache.
 */
package com.selradex.vgo

import com.intellij.openapi.module.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.util.*
import java.io.*
import java.nio.file.*

object VgoUtil {
  fun getGoPaths(project: Project?) = (getVariableFromEnvironment(project, "GOPATH") ?: Paths.get(SystemProperties.getUserHome(), "go").toString()).split(File.pathSeparator)

  // GOMODCACHE wins; otherwise the cache is pkg/mod under the first GOPATH entry, e.g.
  // /home/u/go/pkg/mod, and the result is null when that directory is absent.
  fun getDependenciesRoot(project: Project, module: Module?): VirtualFile? =
    LocalFileSystem.getInstance().findFileByPath(getVariableFromEnvironment(project, "GOMODCACHE") ?: Paths.get(getGoPaths(project).first(), "pkg", "mod").toString())
}
