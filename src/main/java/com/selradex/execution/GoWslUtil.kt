package com.selradex.execution

import com.selradex.sdk.*

object GoWslUtil {
  private val WSL_ROOT = Regex("""^\\\\wsl(?:\$|\.localhost)\\([^\\]+)""")

  class GoWsl(private val distribution: String) {
    fun getWindowsPath(linuxPath: String) = "\\\\wsl$\\$distribution" + linuxPath.replace('/', '\\')
  }

  // Slashes become backslashes before matching, so //wsl$/Distro/... matches too; any other home
  // gives null.
  fun getWsl(sdk: GoSdk): GoWsl? = WSL_ROOT.find(sdk.homePath.replace('/', '\\'))?.let { GoWsl(it.groupValues[1]) }
}
