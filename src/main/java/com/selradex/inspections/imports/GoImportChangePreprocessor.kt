/*
 * Bumps a modification counter whenever a PSI change touches a Go import list, declaration or
 * spec. For single-child events it tests the changed child; for bulk child changes it tests the
 * parent. The counter is exposed as a ModificationTracker, and getGoImportModificationTracker
 * finds this preprocessor among the project's registered extensions, so cached values can depend
 * on import edits alone.
 */
package com.selradex.inspections.imports

import com.selradex.psi.GoImportDeclaration
import com.selradex.psi.GoImportList
import com.selradex.psi.GoImportSpec
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiTreeChangeEventImpl
import com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType.*
import com.intellij.psi.impl.PsiTreeChangePreprocessor
import com.intellij.psi.util.PsiTreeUtil

internal class GoImportChangePreprocessor : PsiTreeChangePreprocessor {
  companion object {
    val LOG: Logger = Logger.getInstance(GoImportChangePreprocessor::class.java)
  }

  private val importModificationTracker = SimpleModificationTracker()

  val modificationTracker: ModificationTracker
    get() = importModificationTracker

  private fun incModificationCount() {
    importModificationTracker.incModificationCount()
    LOG.debug("go import modification tracker increased: ${importModificationTracker.modificationCount}")
  }

  override fun treeChanged(event: PsiTreeChangeEventImpl) {
    when (event.code) {
      BEFORE_CHILD_ADDITION,
      CHILD_ADDED,
      BEFORE_CHILD_REMOVAL,
      CHILD_REMOVED,
      BEFORE_CHILD_REPLACEMENT,
      CHILD_REPLACED,
      BEFORE_CHILD_MOVEMENT,
      CHILD_MOVED,
        -> {
        // Both the before and the after event of one edit reach this branch, so a single edit can
        // bump the counter twice.
        val child = event.child ?: return
        if (isGoImportRelatedPsi(child)) {
          incModificationCount()
        }
      }
      CHILDREN_CHANGED,
      BEFORE_CHILDREN_CHANGE,
        -> {
        // These events are judged by the parent, since the change applies to its children as a
        // whole.
        val parent = event.parent ?: return
        if (isGoImportRelatedPsi(parent)) {
          incModificationCount()
        }
      }
      else -> return
    }
  }

  /**
   * The match is non-strict: the element itself counts if it is an import list, declaration or
   * spec, and so does anything nested inside one.
   */
  private fun isGoImportRelatedPsi(child: PsiElement) = PsiTreeUtil.getNonStrictParentOfType(
    child,
    GoImportList::class.java,
    GoImportDeclaration::class.java,
    GoImportSpec::class.java,
  ) != null
}

/**
 * findExtensionOrFail throws if this preprocessor is not registered for the project.
 */
internal fun getGoImportModificationTracker(project: Project): ModificationTracker = PsiTreeChangePreprocessor.EP
  .findExtensionOrFail(GoImportChangePreprocessor::class.java, project)
  .modificationTracker
