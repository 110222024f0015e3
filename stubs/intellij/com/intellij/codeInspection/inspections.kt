// Platform API stand-in.
package com.intellij.codeInspection

import com.intellij.openapi.components.*
import com.intellij.psi.*

class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String)

class ProblemsHolder(val file: PsiFile, val isOnTheFly: Boolean) {
  val results = ArrayList<ProblemDescriptor>()

  fun registerProblem(element: PsiElement, descriptionTemplate: String) {
    results += ProblemDescriptor(element, descriptionTemplate)
  }
}

class LocalInspectionToolSession(val file: PsiFile)

abstract class LocalInspectionTool {
  abstract fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor
}

object InspectionEngine {
  /**
   * Only beans whose language attribute equals the file's language id exactly and that are marked
   * enabledByDefault run here; no inspection profile is consulted.
   */
  fun runInspections(file: PsiFile): List<ProblemDescriptor> = ExtensionBean.of("com.intellij.localInspection")
    .filter { it.attribute("language") == file.language.id && it.attribute("enabledByDefault") == "true" }
    .flatMap { bean ->
      val holder = ProblemsHolder(file, false)
      val visitor = (file.project.extension(bean) as LocalInspectionTool).buildVisitor(holder, false, LocalInspectionToolSession(file))
      fun visit(element: PsiElement) {
        element.accept(visitor)
        element.children.forEach(::visit)
      }
      visit(file)
      holder.results
    }
}
