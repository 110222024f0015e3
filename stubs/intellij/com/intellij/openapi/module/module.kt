// Stands in for the IntelliJ Platform API: a module and its content root.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

class Module(val project: Project, val name: String, val contentRoot: VirtualFile) : UserDataHolderBase() {
  override fun toString() = "Module($name)"
}
