/*
 * Builds cached-value results that go stale when Go stub indexes change or dumb mode starts or
 * ends; the resolve variant also tracks every PSI change.
 */
package com.selradex.util

import com.selradex.GoFileElementType
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker

fun <T> createResolveDependentResult(project: Project, value: T, vararg dependencies: Any): CachedValueProvider.Result<T> {
  return createStubIndexDependentResult(project, value, *dependencies, PsiModificationTracker.MODIFICATION_COUNT)
}

fun <T> createStubIndexDependentResult(project: Project, value: T, vararg dependencies: Any): CachedValueProvider.Result<T> {
  // DumbService is itself a modification tracker, so cached values are dropped on entering or
  // leaving indexing.
  return CachedValueProvider.Result.create(value, *dependencies, getStubIndexModificationTracker(), DumbService.getInstance(project))
}

fun getStubIndexModificationTracker(): ModificationTracker {
  // Tracks only Go file stub indexes, so other languages' index changes keep caches valid.
  return StubIndex.getInstance().getPerFileElementTypeModificationTracker(GoFileElementType)
}
