/*
 * Value type for a Go SDK, identified by a file URL to its home directory. Validity and version
 * come from the VERSION file in that home. NULL, with an empty URL, stands for no SDK.
 */
package com.selradex.sdk

import com.intellij.openapi.vfs.*
import java.nio.file.*
import kotlin.io.path.*

data class GoSdk(private val homeUrl: String) {
  val homePath: String get() = homeUrl.removePrefix(URL_PREFIX)

  private val versionFile get() = Paths.get(homePath, "VERSION")

  val isValid: Boolean get() = homeUrl.isNotEmpty() && versionFile.isRegularFile()

  // Reads the first line once and drops a leading go, so go1.21.3 becomes 1.21.3. The value is
  // empty when the SDK is invalid.
  val version: String by lazy { if (isValid) versionFile.readLines().first().trim().removePrefix("go") else "" }

  fun getHomeUrl() = homeUrl

  fun getSdkRoot(): VirtualFile? = if (homeUrl.isEmpty()) null else LocalFileSystem.getInstance().findFileByPath(homePath)

  // True for version 1.21 and later, as judged by compareVersions.
  fun supportsToolchains() = isValid && GoSdkUtil.compareVersions(version, "1.21") >= 0

  companion object {
    private const val URL_PREFIX = "file://"

    val NULL = GoSdk("")

    fun fromUrl(url: String) = GoSdk(url)

    fun fromHomePath(path: String, refresh: Boolean): GoSdk {
      val home = LocalFileSystem.getInstance().findFileByPath(path)
      // Uses the VFS URL when the file system knows the path, or else builds a URL from the raw
      // path.
      return GoSdk(home?.url ?: URL_PREFIX + path)
    }
  }
}
