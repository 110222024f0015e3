/*
 * Test helpers: testProject writes each relative path and its text into a fresh temp directory,
 * creating parent folders, then opens that directory as a project. psi loads a path under the
 * single module's content root as a GoFile.
 */
package com.selradex

import com.selradex.psi.*
import com.intellij.openapi.project.*
import com.intellij.psi.*
import java.nio.file.*
import kotlin.io.path.*

fun testProject(vararg files: Pair<String, String>): Project {
  val dir = Files.createTempDirectory("project")
  files.forEach { (path, text) -> dir.resolve(path).createParentDirectories().writeText(text) }
  return ProjectManager.openProject(dir)
}

fun Project.psi(path: String) = PsiManager.getInstance(this).findFile(modules.single().contentRoot.findFileByRelativePath(path)!!) as GoFile
