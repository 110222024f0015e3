/*
 * Finds Go files that may register HTTP handlers, extracts endpoint URL data from them and turns
 * each endpoint into a URL target carrying the authorities found in the same file. Each list is
 * cached through CachedValuesManager on a file, module or project. A cached list is dropped
 * whenever GoLangModificationTracker changes, so a search runs again only after Go code changes.
 */
package com.selradex.microservices

import com.selradex.psi.GoFile
import com.selradex.psi.GoNamedElement
import com.intellij.microservices.url.Authority
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

/**
 * Key for the cached list of known URL-taking functions, each paired with a pointer to its
 * declaration, so getOrComputeStdLibDeclarations can reuse the lookup across files.
 */
private val LIBRARY_SERVER_FUNCTIONS_KEY: Key<CachedValue<List<Pair<FunctionOrMethodParameterInfo, SmartPsiElementPointer<GoNamedElement>>>>> = Key.create("GoLibraryServerFunctions")

/**
 * For "localhost:8080" group 1 is "localhost" and group 2 is "8080"; the first group is greedy, so
 * "a:b:8080" gives "a:b" and "8080".
 */
internal val fullAuthorityPattern = """(\S+):(\S+)""".toRegex()
/**
 * Only digits after the colon match, so ":8080" gives "8080" while ":http" does not match.
 */
internal val portOnlyPattern = """:(\d+)""".toRegex()


internal fun getOrComputeEndpointsInFile(goFile: GoFile): List<GoUrlData> =
  CachedValuesManager.getManager(goFile.project).getCachedValue(goFile) {
    CachedValueProvider.Result(
      computeEndpoints(goFile),
      goFile.project.service<GoLangModificationTracker>()
    )
  }

/**
 * The scope covers the module's own content plus its dependencies.
 */
internal fun getOrComputeServerDeclarationsInModule(module: Module): List<GoFile> =
  CachedValuesManager.getManager(module.project).getCachedValue(module) {
    CachedValueProvider.Result(
      findGoFilesWithServerDeclarations(module.project, module.moduleContentWithDependenciesScope),
      module.project.service<GoLangModificationTracker>()
    )
  }

/**
 * Cached on the project, so all modules share one list for the libraries scope.
 */
internal fun getOrComputeServerDeclarationsInLibraries(project: Project): List<GoFile> =
  CachedValuesManager.getManager(project).getCachedValue(project) {
    CachedValueProvider.Result(
      findGoFilesWithServerDeclarations(project, ProjectScope.getLibrariesScope(project)),
      project.service<GoLangModificationTracker>()
    )
  }

/**
 * Merges four groups of known names into one word list; filterIsInstance drops any non-Go PsiFile
 * that the word search returns.
 */
internal fun findGoFilesWithServerDeclarations(project: Project, searchScope: GlobalSearchScope): List<GoFile> =
  findAllGoFilesWithWords(
    project, searchScope, listOf(
      *knownServerLocationShortNames().toTypedArray(),
      *knownGorillaShortNames().toTypedArray(),
      *knownChiShortNames().toTypedArray(),
      *knownGinShortNames().toTypedArray(),
    )
  ).filterIsInstance<GoFile>()

private fun computeEndpoints(goFile: GoFile): List<GoUrlData> {
  // Functions from the standard library and three router libraries, looked up once and kept under
  // LIBRARY_SERVER_FUNCTIONS_KEY.
  val functions = getOrComputeStdLibDeclarations(
    goFile.project,
    LIBRARY_SERVER_FUNCTIONS_KEY,
    listOf(
      *knownServerUrlLocations().toTypedArray(),
      *knownGinUrlLocations().toTypedArray(),
      *knownGorillaUrlLocations().toTypedArray(),
      *knownChiUrlLocations().toTypedArray(),
    )
  )
  // Usages are searched only inside goFile, and results are appended in the order of the function
  // list.
  return buildList {
    functions.forEach {
      addAll(
        findArgumentByIndexAmongUsages(
          it, GlobalSearchScope.fileScope(goFile)
        )
      )
    }
  }
}

/**
 * When endpoint.sourcePsi is null, the target gets an empty authority list.
 */
internal fun createUrlTargetInfo(endpoint: GoUrlData): GoHttpServerUrlTargetInfo {
  return GoHttpServerUrlTargetInfo(
    endpoint.pointer,
    GoHttpServerUrlPathSpecification.parsePath(endpoint.url),
    getOrComputeAuthorities(endpoint.sourcePsi?.containingFile)
  )
}

internal fun getOrComputeAuthorities(file: PsiFile?): List<Authority> =
  file?.let {
    // This return exits getOrComputeAuthorities itself, so non-Go files skip caching and get no
    // authorities.
    if (file !is GoFile) return emptyList()

    CachedValuesManager.getCachedValue(file) {
      CachedValueProvider.Result(
        computeLocalAuthorities(file),
        GoLangModificationTracker.getInstance(file.project)
      )
    }
  } ?: emptyList()

private fun computeLocalAuthorities(goFile: GoFile): List<Authority> {
  // A new searcher per call means no authorities carry over from one file to another.
  val authoritySearcher = GoLocalAuthoritySearcher()
  goFile.accept(authoritySearcher)
  return authoritySearcher.authorities
}
