// Platform API stand-in.
package com.intellij.openapi.util.io

import java.io.*

object FileUtil {
  fun join(vararg parts: String): String = parts.joinToString(File.separator)
}
