// Platform API stand-in.
package com.intellij.platform.workspace.storage.url

import com.intellij.openapi.vfs.*

data class VirtualFileUrl(val url: String) {
  val virtualFile get() = LocalFileSystem.getInstance().findFileByPath(url.removePrefix("file://"))
}

class VirtualFileUrlManager {
  /**
   * Builds a new object on each call, whereas the platform's manager reuses one per URL.
   */
  fun getOrCreateFromUrl(url: String) = VirtualFileUrl(url)
}
