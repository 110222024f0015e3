/*
 * Base for Go inspections: the platform's visitor entry point is final and wraps the
 * ProblemsHolder in a GoProblemsHolder before delegating to the subclass's abstract buildVisitor;
 * message texts come from GoBundle.
 */
package com.selradex.inspections.core

import com.selradex.i18n.*
import com.intellij.codeInspection.*
import com.intellij.psi.*

abstract class GoInspectionBase : LocalInspectionTool() {
  final override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession) =
    buildVisitor(GoProblemsHolder(holder), session)

  protected abstract fun buildVisitor(holder: GoProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor

  protected fun message(key: String, vararg params: Any?) = GoBundle.message(key, *params)
}

class GoProblemsHolder(private val holder: ProblemsHolder) {
  fun registerProblem(element: PsiElement, text: String) = holder.registerProblem(element, text)
}
