/*
 * Lazily lists candidate Go SDK home directories from environment variables and common install
 * locations. Candidates need not exist or be valid, so callers must check them.
 */
package com.selradex.sdk.combobox

import com.intellij.util.*
import java.io.*
import java.nio.file.*
import kotlin.io.path.*

object GoSdkPathDiscoverer {
  fun suggestSdkHomes(): Sequence<Path> = sequence {
    EnvironmentUtil.getValue("GOROOT")?.let { yield(Paths.get(it)) }
    for (dir in EnvironmentUtil.getValue("PATH").orEmpty().split(File.pathSeparator)) {
      val go = Paths.get(dir, "go")
      // A go executable on PATH is resolved through symlinks and its grandparent is taken, so
      // /x/go/bin/go yields /x/go.
      if (go.isExecutable()) go.toRealPath().parent?.parent?.let { yield(it) }
    }
    yield(Paths.get("/usr/local/go"))
    val home = SystemProperties.getUserHome()
    // Returns matching entries sorted by path; a missing directory gives none.
    fun children(dir: Path, glob: String) = if (dir.isDirectory()) dir.listDirectoryEntries(glob).sorted() else emptyList()
    yieldAll(children(Paths.get("/usr/lib"), "go*"))
    yieldAll(children(Paths.get(home, "sdk"), "go*"))
    yieldAll(children(Paths.get(home, "go", "pkg", "mod", "golang.org"), "toolchain@*"))
    // Each installed version directory contributes its go subdirectory.
    findAsdfInstallsDir()?.let { installs -> yieldAll(children(installs, "*").map { it.resolve("go") }) }
  }

  fun findAsdfInstallsDir(): Path? {
    // ASDF_DATA_DIR, when set, replaces the default .asdf directory in the user's home.
    val data = EnvironmentUtil.getValue("ASDF_DATA_DIR") ?: Paths.get(SystemProperties.getUserHome(), ".asdf").toString()
    return Paths.get(data, "installs", "golang").takeIf { it.isDirectory() }
  }
}
