@file:JvmName("GoImportChangePreprocessorKt")

package com.selradex.inspections.imports

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.impl.PsiTreeChangePreprocessor

/**
 * This throws unless GoImportChangePreprocessor is registered on this extension point. All callers
 * share that instance's tracker.
 */
internal fun getGoImportModificationTracker(project: Project): ModificationTracker = PsiTreeChangePreprocessor.EP
  .findExtensionOrFail(GoImportChangePreprocessor::class.java, project)
  .modificationTracker
