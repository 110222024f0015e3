// Platform stand-in: the launcher.
package com.intellij.idea

import com.intellij.codeInsight.hints.codeVision.*
import com.intellij.openapi.actionSystem.*
import com.intellij.codeInspection.*
import com.intellij.microservices.endpoints.*
import com.intellij.microservices.url.*
import com.intellij.microservices.url.inlay.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.fileTypes.*
import com.intellij.openapi.roots.*
import com.intellij.platform.backend.workspace.*
import com.intellij.platform.workspace.storage.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vcs.checkin.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import com.intellij.psi.search.*
import com.intellij.psi.search.searches.*
import com.intellij.psi.util.*
import com.intellij.semantic.*
import com.intellij.usages.*
import com.intellij.usages.impl.*
import java.nio.file.*
import kotlin.system.*
import kotlinx.coroutines.*

fun main(args: Array<String>) {
  // The platform's Main starts the IDE. This one opens the project at args[0], runs the one
  // command named by args[1] on the arguments after it, prints any results and exits with status
  // 0.
  val project = ProjectManager.openProject(Path.of(args[0]))
  fun file(i: Int): VirtualFile = LocalFileSystem.getInstance().findFileByNioFile(Path.of(project.basePath).resolve(args[i])) ?: error("no file ${args[i]}")
  fun psi(i: Int) = PsiManager.getInstance(project).findFile(file(i)) ?: error("no PSI for ${args[i]}")
  fun elements(i: Int) = PsiTreeUtil.findChildrenOfType(psi(i), PsiElement::class.java)
  when (args[1]) {
    "highlight" -> highlight(project, file(2))
    "open" -> {
      project.awaitIdle()
      AdditionalLibraryRootsProvider.EP_NAME.extensionList.flatMap { it.getAdditionalProjectLibraries(project) }
        .forEach { println("External library ${it.presentableText}: ${it.sourceRoots.joinToString { root -> root.path }}") }
      WorkspaceModel.getInstance(project).currentSnapshot.entities(WorkspaceEntity::class.java).forEach { println("Entity ${it.javaClass.name.substringAfterLast('.')} $it") }
    }
    "hints" -> CodeVisionProviderBase.hints(psi(2)).forEach { (_, element, info) -> println("${where(element)}: ${info.text}") }
    "click" -> CodeVisionProviderBase.hints(psi(2)).find { (_, element) -> where(element) == "${file(2).name}:${args[3]}" }?.let { (provider, element, info) ->
      provider.handleClick(object : Editor {}, element, null)
      provider.logClickToFUS(element, info.text)
    }
    "action" -> {
      ActionManager.getInstance().getAction(args[2])!!.actionPerformed(AnActionEvent(project))
      project.awaitIdle()
    }
    "endpoints" -> EndpointsProvider.EP_NAME.extensionList.filter { it.getStatus(project) == EndpointsProvider.Status.AVAILABLE }.forEach { provider ->
      provider.getEndpointGroups(project, SearchScopeEndpointsFilter(GlobalSearchScope.projectScope(project))).forEach { group ->
        provider.getEndpoints(group).forEach { endpoint ->
          provider.getEndpointPresentation(group, endpoint).let { println("${where(provider.getNavigationElement(group, endpoint))}: ${it.presentableText} ${it.locationString}") }
        }
      }
    }
    "url" -> UrlResolverFactory.EP_NAME.extensionList.mapNotNull { it.forProject(project) }
      .flatMap { resolver -> args.getOrNull(2)?.let { resolver.resolve(UrlResolveRequest(UrlPath.fromExactString(it))) } ?: resolver.getVariants() }
      .forEach { println("${it.path} ${it.authorities} ${it.schemes} ${where(it.resolveToPsiElement())}") }
    "inlays" -> elements(2).flatMap { element ->
      UrlPathInlayLanguagesProvider.EP_NAME.extensionList.filter { element.language in it.languages }.flatMap { it.getPotentialElementsWithHintsProviders(element) }
    }.distinct().forEach { element ->
      SemContributor.getSemElements(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, element).forEach { println("${where(element)}: ${element.text} ${it.urlPath}") }
    }
    "refs" -> elements(2).forEach { element ->
      PsiReferenceContributor.getReferences(element).forEach { println("${where(element)}: ${it.javaClass.simpleName} ${it.rangeInElement.substring(element.text)}") }
    }
    "usages" -> {
      val rules = PackageGroupRuleProvider.EP_NAME.extensionList.mapNotNull { it.getUsageGroupingRule(project, true) }
      elements(2).filter { where(it) == "${file(2).name}:${args[3]}" }.flatMap(ReferencesSearch::search).map { UsageInfo2UsageAdapter(it.element) }
        .groupBy { u -> rules.firstNotNullOfOrNull { it.getParentGroupFor(u, emptyArray()) }?.getPresentableGroupText() }
        .forEach { (group, usages) -> println(group); usages.forEach { println("  ${where(it.element)}: ${it.element.text}") } }
    }
    "commit" -> CheckinHandlerFactory.EP_NAME.extensionList.map { it.createHandler(CheckinProjectPanel(project), CommitContext()) }.filterIsInstance<CommitCheck>().forEach {
      println(runBlocking { it.runCheck(CommitInfo((2 until args.size).map(::file))) }?.text ?: "${it.javaClass.simpleName}: no problem")
    }
    "inspect" -> InspectionEngine.runInspections(psi(2)).forEach { println("${where(it.psiElement)}: ${it.descriptionTemplate}") }
    else -> error("unknown command ${args[1]}")
  }
  exitProcess(0)
}

private fun where(element: PsiElement?) = element?.containingFile?.let { "${it.name}:${it.text.take(element.textOffset).count { c -> c == '\n' } + 1}" }

private fun highlight(project: Project, file: VirtualFile) {
  val highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter((file.fileType as LanguageFileType).language, project, file)!!
  val text = String(file.contentsToByteArray())
  val lexer = highlighter.getHighlightingLexer().apply { start(text) }
  while (true) {
    val type = lexer.tokenType ?: break
    val token = text.substring(lexer.tokenStart, lexer.tokenEnd).replace("\n", "\\n").replace("\t", "\\t")
    println("${text.take(lexer.tokenStart).count { it == '\n' } + 1}: $type '$token' ${highlighter.getTokenHighlights(type).joinToString()}")
    lexer.advance()
  }
}
