package com.selradex.execution

import com.selradex.sdk.GoSdk

object GoWslUtil {
  private val WSL_ROOT = Regex("""^\\\\wsl(?:\$|\.localhost)\\([^\\]+)""")

  class GoWsl(private val distribution: String) {
    fun getWindowsPath(linuxPath: String) = "\\\\wsl$\\$distribution" + linuxPath.replace('/', '\\')
  }

  /** The WSL distribution an SDK lies in: only an SDK whose home is a \\wsl path has one. */
  fun getWsl(sdk: GoSdk): GoWsl? = WSL_ROOT.find(sdk.homePath.replace('/', '\\'))?.let { GoWsl(it.groupValues[1]) }
}
