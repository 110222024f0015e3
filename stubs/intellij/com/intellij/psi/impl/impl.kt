// Platform API stand-in.
package com.intellij.psi.impl

import com.intellij.openapi.extensions.*
import com.intellij.psi.*

class PsiTreeChangeEventImpl(val code: PsiEventType, val parent: PsiElement?, val child: PsiElement? = null) {
  enum class PsiEventType {
    BEFORE_CHILD_ADDITION, BEFORE_CHILD_REMOVAL, BEFORE_CHILD_REPLACEMENT, BEFORE_CHILD_MOVEMENT, BEFORE_CHILDREN_CHANGE,
    BEFORE_PROPERTY_CHANGE, CHILD_ADDED, CHILD_REMOVED, CHILD_REPLACED, CHILD_MOVED, CHILDREN_CHANGED, PROPERTY_CHANGED
  }
}

interface PsiTreeChangePreprocessor {
  fun treeChanged(event: PsiTreeChangeEventImpl)

  companion object {
    val EP = ProjectExtensionPointName<PsiTreeChangePreprocessor>("com.intellij.psi.treeChangePreprocessor")
  }
}
