/*
 * Finds library declarations of known HTTP-related functions and methods through stub indexes, and
 * reads URL strings from the calls that use them. getOrComputeStdLibDeclarations caches, under a
 * caller-given key, the location-to-declaration pairs built by discoverStdLibDeclaration.
 * findArgumentByIndexAmongUsages then takes one pair and yields the constant string at that
 * parameter's argument index in each referencing call. findAllGoFilesWithWords narrows the scope
 * to Go files before running a word search, so callers can pick candidate files cheaply before
 * parsing them.
 */
package com.selradex.microservices

import com.selradex.GoFileType
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoReferencesSearch
import com.selradex.psi.impl.GoTypeUtil
import com.selradex.sdk.GoSdkUtil
import com.selradex.stubs.index.GoAllPublicNamesIndex
import com.selradex.stubs.index.GoNonPackageLevelNamesIndex
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.search.SearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.CommonProcessors
import com.intellij.util.Processor
import com.intellij.util.Processors

internal fun getOrComputeStdLibDeclarations(
  project: Project,
  cacheKey: Key<CachedValue<List<Pair<FunctionOrMethodParameterInfo, SmartPsiElementPointer<GoNamedElement>>>>>,
  suitableLocations: Collection<FunctionOrMethodParameterInfo>,
): List<Pair<FunctionOrMethodParameterInfo, SmartPsiElementPointer<GoNamedElement>>> {
  return CachedValuesManager.getManager(project).getCachedValue(
    project,
    cacheKey,
    {
      val result = suitableLocations.flatMap { discoverStdLibDeclaration(project, it) }
      // The result depends on ProjectRootManager, so the cached list is rebuilt after project
      // roots change, such as when an SDK or library is added or removed.
      CachedValueProvider.Result.create(result, ProjectRootManager.getInstance(project))
    },
    false,
  )
}

private fun discoverStdLibDeclaration(
  project: Project,
  suitableLocation: FunctionOrMethodParameterInfo,
): List<Pair<FunctionOrMethodParameterInfo, SmartPsiElementPointer<GoNamedElement>>> {
  val foundElements = arrayListOf<GoNamedElement>()
  // Cancellation is checked per element so long index scans stay responsive; accept keeps only
  // elements from the SDK or from Gorilla, Chi or Gin whose full PSI name equals the location's
  // name.
  val cancelableCollectProcessor = object : CommonProcessors.CollectProcessor<GoNamedElement>(foundElements) {
    override fun process(element: GoNamedElement): Boolean {
      ProgressManager.checkCanceled()
      return super.process(element)
    }

    override fun accept(element: GoNamedElement?): Boolean {
      return element != null &&
             (
               GoSdkUtil.isInSdk(element.containingFile) ||
               element.isGorilla() ||
               element.isChi() ||
               element.isGin()
             ) &&
             element.qualifiedName == suitableLocation.fqn.asInPsi
    }
  }
  // Functions are looked up in the public-names index and methods in the non-package-level names
  // index; any other name kind yields an empty list.
  val key = when (suitableLocation.fqn) {
    is GoQualifiedName.Function -> GoAllPublicNamesIndex.ALL_PUBLIC_NAMES
    is GoQualifiedName.Method -> GoNonPackageLevelNamesIndex.KEY
    else -> return listOf()
  }

  // The index key is the index form of the name, which may match several declarations, and accept
  // then narrows them by full name; only library files are searched.
  StubIndex.getInstance()
    .processElements(
      key,
      suitableLocation.fqn.asInIndex,
      project,
      ProjectScope.getLibrariesScope(project),
      GoNamedElement::class.java,
      cancelableCollectProcessor,
    )
  // Smart pointers let the cached pairs survive reparsing, though an element may later resolve to
  // null.
  return foundElements.map { suitableLocation to it.createSmartPointer() }
}

internal fun findArgumentByIndexAmongUsages(
  locationToPsi: Pair<FunctionOrMethodParameterInfo, SmartPsiElementPointer<GoNamedElement>>,
  searchScope: SearchScope,
): Sequence<GoUrlData> {
  // A pointer whose element is gone yields an empty sequence instead of failing.
  return locationToPsi.second.element?.let {
    GoReferencesSearch.search(it, searchScope)
      .asSequence()
      .mapNotNull { PsiTreeUtil.getParentOfType(it.element, GoCallExpr::class.java, false) }
      .mapNotNull { it.argumentList.expressionList.getOrNull(locationToPsi.first.argumentIndex) }
      .filter { GoTypeUtil.isString(it.getGoType(null), it) }
      .mapNotNull { expr -> expr.value?.string?.let { GoUrlData(it, expr.createSmartPointer()) } }
  }
         ?: sequenceOf()
}

internal fun findAllGoFilesWithWords(
  project: Project,
  searchScope: GlobalSearchScope,
  markerWords: Collection<String>,
): Collection<PsiFile> {
  // A linked set keeps files in first-found order and stores a file matched by several marker
  // words once.
  val foundCandidates = linkedSetOf<PsiFile>()
  processGoFiles(project, searchScope, Processors.cancelableCollectProcessor(foundCandidates), markerWords)

  return foundCandidates
}

internal fun hasGoFiles(searchScope: GlobalSearchScope): Boolean {
  return FileTypeIndex.containsFileOfType(GoFileType, searchScope)
}

private fun processGoFiles(
  project: Project,
  searchScope: GlobalSearchScope,
  processor: Processor<in PsiFile>,
  markerWords: Collection<String>,
) {
  val goFiles = FileTypeIndex.getFiles(GoFileType, searchScope)
  val goFilesScope = GlobalSearchScope.filesScope(project, goFiles)
  // Each word is searched separately and case-sensitively, so a file that holds any one word is
  // collected; a false result from the processor for one word does not stop the remaining words.
  for (markerWord in markerWords) {
    PsiSearchHelper.getInstance(project).processAllFilesWithWord(markerWord, goFilesScope, processor, true)
  }
}
