/*
 * Resolves Go environment variables from three layered sources, and reads and writes the go env
 * file that holds user defaults. getVariableFromEnvironment checks project settings first.
 * getVariableFromSystemEnvironment then checks the process environment and falls back to
 * readGoEnv, which parses the file at goEnvPath as key=value properties. writeGoEnvVariable does a
 * read-modify-write through readGoEnv and writeGoEnv, which rewrites the whole file.
 * needToPatchGoProxyInChina combines this lookup with the IDE region to decide whether GOPROXY
 * should be switched automatically.
 */
package com.selradex.vgo

import com.selradex.vgo.configuration.VgoEnvironmentVariable
import com.selradex.vgo.configuration.VgoProjectSettings
import com.intellij.ide.Region
import com.intellij.ide.RegionSettings
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.EnvironmentUtil
import com.intellij.util.SystemProperties
import com.intellij.util.asSafely
import com.intellij.util.io.createParentDirectories
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.util.Locale
import java.util.Properties
import kotlin.io.path.bufferedReader
import kotlin.io.path.bufferedWriter
import kotlin.io.path.exists

/**
 * Find out the path from project settings or system environment
 *
 * @param project project
 * @param name environment name
 * @return Environment value. If not found, null is returned.
 */
fun getVariableFromEnvironment(project: Project?, name: String): String? {
  // A null project skips the per-project map, so the lookup starts at the system environment.
  if (project != null) {
    val vgoProjectSettings = VgoProjectSettings.getInstance(project)
    val result = vgoProjectSettings.environment[name]
    // A project value wins even over the process environment: with GOPROXY set in both the project
    // and the system, the project's value is returned.
    if (result != null) {
      return result
    }
  }
  return getVariableFromSystemEnvironment(name)
}

/**
 * Get environment variable from system env or Go config
 */
fun getVariableFromSystemEnvironment(name: String): String? {
  val pathFromEnv = EnvironmentUtil.getValue(name)
  if (pathFromEnv != null) {
    return pathFromEnv
  }
  // Only reached when the process has no such variable; a missing go env file yields null here.
  return readGoEnv()?.get(name)
}

fun readGoEnv(): Map<String, String>? {
  val goConfig = Paths.get(goEnvPath)
  // A missing file gives null rather than an empty map, so callers fall through to their own
  // defaults.
  if (!goConfig.exists()) {
    return null
  }
  val props = Properties()
  // Read as Java properties text, with backslashes doubled so that they stay as written.
  goConfig.bufferedReader().use { props.load(it.readText().replace("\\", "\\\\").reader()) }
  return props.toMap().asSafely<Map<String, String>>()
}

fun writeGoEnvVariable(name: String, value: String) {
  val goEnv = readGoEnv()
  // Keeps every existing entry and overwrites only name, because writeGoEnv replaces the whole
  // file.
  val map = goEnv?.toMutableMap() ?: mutableMapOf()
  map[name] = value
  writeGoEnv(map)
}

fun writeGoEnv(envs: Map<String, String>) {
  val goConfig = Paths.get(goEnvPath)
  goConfig.createParentDirectories()
  // CREATE with TRUNCATE_EXISTING discards the old contents, so the map passed in must hold every
  // variable that should remain.
  goConfig.bufferedWriter(Charsets.UTF_8, DEFAULT_BUFFER_SIZE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING).use {
      for ((key, value) in envs.entries) {
          // Values are written as they are; readGoEnv doubles backslashes on read, so they come
          // back unchanged.
          it.write("$key=$value")
          it.newLine()
      }
      it.flush()
  }
}

val goEnvPath: String
  get() {
    // GOENV takes precedence over every platform default.
    val system = System.getenv("GOENV")
    if (system != null) return system
    // The macOS check comes before the Unix one because macOS also counts as Unix here and would
    // otherwise get the XDG path.
    if (SystemInfoRt.isMac) return FileUtil.join(SystemProperties.getUserHome(), "Library", "Application Support", "go", "env")
    if (SystemInfoRt.isWindows) return FileUtil.join(System.getenv("APPDATA"), "go", "env")
    if (SystemInfoRt.isUnix) {
      val home = System.getenv("XDG_CONFIG_HOME")
      // With XDG_CONFIG_HOME=/cfg this yields /cfg/go/env; without it the file is
      // ~/.config/go/env.
      if (home != null) return FileUtil.join(home, "go", "env")
      return FileUtil.join(SystemProperties.getUserHome(), ".config", "go", "env")
    }
    return ""
  }


fun needToPatchGoProxyInChina(project: Project): Boolean {
  // Each check can only veto: true requires the setting on, integration enabled, GOPROXY absent
  // from project, process and go env file, and a mainland China region.
  if (!AdvancedSettings.getBoolean("go.automatic.goproxy.switch")) {
    return false
  }
  val vgoProjectSettings = VgoProjectSettings.getInstance(project)
  if (!vgoProjectSettings.isIntegrationEnabled) {
    return false
  }
  val systemGoProxy = getVariableFromEnvironment(project, VgoEnvironmentVariable.GOPROXY.getName())
  // Any explicit GOPROXY from any of the three sources leaves the user's choice alone.
  if (systemGoProxy != null) {
    return false
  }
  return isMainlandChinaRegion
}

val isMainlandChinaRegion: Boolean
  get() {
    return when (RegionSettings.getRegion()) {
      Region.CHINA -> true
      // With no region chosen, the default locale decides: a JVM locale of zh_CN matches
      // Locale.CHINA's country and yields true.
      Region.NOT_SET -> Locale.CHINA.country == Locale.getDefault().country
      else -> false
    }
  }
