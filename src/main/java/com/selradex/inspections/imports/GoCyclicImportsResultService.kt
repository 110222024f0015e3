/*
 * Project-level service that shares one GoCyclicImportsChecker, and with it the checker's
 * per-package cycle cache, across inspection runs. The checker sits in a CachedValue tied to the
 * Go import modification tracker, so an import edit drops it and a fresh, empty checker is built
 * on the next access.
 */
package com.selradex.inspections.imports

import com.selradex.psi.impl.GoPackage
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

@Service(Service.Level.PROJECT)
class GoCyclicImportsResultService(project: Project) {

  private val resultProvider: CachedValueProvider<GoCyclicImportsChecker> = CachedValueProvider {
    val impl = GoCyclicImportsChecker()
    CachedValueProvider.Result(impl, getGoImportModificationTracker(project))
  }

  private val cyclesPerPackageCache: CachedValue<GoCyclicImportsChecker> =
    CachedValuesManager.getManager(project).createCachedValue(resultProvider)

  fun getImportCycles(pkg: GoPackage): List<List<GoPackage>> {
    return cyclesPerPackageCache.value.checkCycle(pkg)
  }
}
