/*
 * Writes text to dir/name, replacing any existing content, and returns its VirtualFile, throwing
 * if the local file system cannot find it.
 */
package com.selradex.project

import com.intellij.openapi.module.*
import com.intellij.openapi.vfs.*
import kotlin.io.path.*

object GoModuleBuilderBase {
  fun createFile(name: String, text: String, dir: VirtualFile, module: Module): VirtualFile =
    LocalFileSystem.getInstance().findFileByNioFile(dir.toNioPath().resolve(name).apply { writeText(text) })!!
}
