// Stands in for the IntelliJ Platform: the host's start, which opens DIR as a project and carries out one command.
package com.intellij.idea

import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.openapi.actionSystem.*
import com.intellij.codeInspection.InspectionEngine
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.*
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import java.nio.file.Path
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  require(args.size >= 2) { "usage: DIR COMMAND ARGS..." }
  val project = ProjectManager.openProject(Path.of(args[0]))
  fun file(i: Int): VirtualFile = LocalFileSystem.getInstance().findFileByNioFile(Path.of(project.basePath).resolve(args[i])) ?: error("no file ${args[i]}")
  fun psi(i: Int) = PsiManager.getInstance(project).findFile(file(i)) ?: error("no PSI for ${args[i]}")
  when (args[1]) {
    "highlight" -> highlight(project, file(2))
    "open" -> {
      project.awaitIdle()
      AdditionalLibraryRootsProvider.EP_NAME.extensionList.flatMap { it.getAdditionalProjectLibraries(project) }
        .forEach { println("External library ${it.presentableText}: ${it.sourceRoots.joinToString { root -> root.path }}") }
      WorkspaceModel.getInstance(project).currentSnapshot.entities(WorkspaceEntity::class.java).forEach { println("Entity ${it.javaClass.name.substringAfterLast('.')} $it") }
    }
    "hints" -> CodeVisionProviderBase.hints(psi(2)).forEach { (_, element, info) -> println("${line(element.containingFile, element.textOffset)}: ${info.text}") }
    "click" -> CodeVisionProviderBase.hints(psi(2)).find { (_, element) -> line(element.containingFile, element.textOffset) == args[3].toInt() }?.let { (provider, element, info) ->
      provider.handleClick(object : Editor {}, element, null)
      provider.logClickToFUS(element, info.text)
    }
    "action" -> {
      ActionManager.getInstance().getAction(args[2])!!.actionPerformed(AnActionEvent(project))
      project.awaitIdle()
    }
    "inspect" -> psi(2).let { f -> InspectionEngine.runInspections(f).forEach { println("${line(f, it.psiElement.textOffset)}: ${it.descriptionTemplate}") } }
    else -> error("unknown command ${args[1]}")
  }
  exitProcess(0)
}

private fun line(file: PsiFile, offset: Int) = file.text.take(offset).count { it == '\n' } + 1

private fun highlight(project: Project, file: VirtualFile) {
  val language = (file.fileType as? LanguageFileType)?.language ?: error("no language for $file")
  val highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, file) ?: error("no highlighter for $language")
  val text = String(file.contentsToByteArray())
  val lexer = highlighter.getHighlightingLexer()
  lexer.start(text)
  while (true) {
    val type = lexer.tokenType ?: break
    val line = text.substring(0, lexer.tokenStart).count { it == '\n' } + 1
    val token = text.substring(lexer.tokenStart, lexer.tokenEnd).replace("\n", "\\n").replace("\t", "\\t")
    println("$line: $type '$token' ${highlighter.getTokenHighlights(type).joinToString()}")
    lexer.advance()
  }
}
