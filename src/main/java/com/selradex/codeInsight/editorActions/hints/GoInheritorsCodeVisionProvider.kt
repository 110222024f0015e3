/*
 * Shows how many implementations a Go interface type or method spec has, as a code vision hint.
 * `acceptsFile` and `acceptsElement` choose the targets. `getVisionInfo` then maps each target to
 * a named element, picks the matching inheritors search and counts its results, caching the count
 * on the element. `getHint` shows the same text, `handleClick` opens a popup from the same search,
 * and `logClickToFUS` records clicks.
 */
package com.selradex.codeInsight.editorActions.hints

import com.selradex.GoLanguage
import com.selradex.go.GoGotoUtil
import com.selradex.go.GoInheritorsSearch
import com.selradex.go.GoMethodRenderer
import com.selradex.i18n.GoBundle
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoNamedSignatureOwner
import com.selradex.psi.GoTypeDeclaration
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.GoPsiUtil
import com.selradex.psi.impl.GoTypeUtil
import com.selradex.sdk.GoSdkUtil
import com.selradex.statistics.GoCodeVisionUsageCollector
import com.selradex.util.GoUtil
import com.selradex.util.createResolveDependentResult
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.codeInsight.hints.codeVision.InheritorsCodeVisionProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.parentOfType
import java.awt.event.MouseEvent
import java.util.concurrent.atomic.AtomicInteger

class GoInheritorsCodeVisionProvider : InheritorsCodeVisionProvider() {

  override fun acceptsFile(file: PsiFile): Boolean {
    return file.language == GoLanguage
  }

  override fun acceptsElement(element: PsiElement): Boolean {
    // A type declaration qualifies only when it is top-level and holds exactly one spec, which
    // must be an interface. For a grouped `type ( A interface{}; B interface{} )`, `singleOrNull`
    // yields null, so the result is false. Method specs are accepted with no further check.
    return when (element) {
      is GoTypeDeclaration -> GoPsiUtil.isTopLevelDeclaration(element) && element.typeSpecList.singleOrNull()?.let(GoTypeUtil::isInterface) ?: false
      is GoTypeSpec ->
        GoPsiUtil.isTopLevelDeclaration(element.parentOfType<GoTypeDeclaration>()) && GoTypeUtil.isInterface(element)
      is GoMethodSpec -> true
      else -> false
    }
  }

  override fun getVisionInfo(element: PsiElement, file: PsiFile): CodeVisionProviderBase.CodeVisionInfo? {
    val typeOrMethod = toNamedElement(element) ?: return null
    // Named elements other than type or method specs get no hint.
    val searchProcessor = when (typeOrMethod) {
      is GoTypeSpec -> GoInheritorsSearch.INHERITORS_SEARCH
      is GoMethodSpec -> GoInheritorsSearch.METHOD_INHERITORS_SEARCH
      else -> null
    } ?: return null
    // The count is cached per element and recomputed when resolve results or the SDK and library
    // dependencies of the element's module change.
    val inheritorsCount = CachedValuesManager.getCachedValue(typeOrMethod) {
      val count = AtomicInteger()
      // The processor returns true so the search keeps going and every inheritor is counted.
      searchProcessor.processQuery(GoGotoUtil.param(typeOrMethod)) {
        count.incrementAndGet()
        true
      }
      createResolveDependentResult(
        typeOrMethod.project,
        count.get(),
        *GoSdkUtil.getSdkAndLibrariesCacheDependencies(typeOrMethod.project, GoUtil.module(typeOrMethod)).toTypedArray()
      )
    }
    // A zero count gives no hint at all; three implementers give the bundle message with 3 and a
    // count of 3.
    return if (inheritorsCount > 0) CodeVisionProviderBase.CodeVisionInfo(
      GoBundle.message("go.code.vision.implementations", inheritorsCount),
      inheritorsCount) else null
  }

  /**
   * Reusing `getVisionInfo` makes the hint text share the cached count.
   */
  override fun getHint(element: PsiElement, file: PsiFile): String? = getVisionInfo(element, file)?.text

  override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
    val typeOrMethod = toNamedElement(element) ?: return
    val objName = typeOrMethod.name
    // The popup runs the same search used for the count, so the list matches the number shown;
    // other element kinds do nothing.
    when (typeOrMethod) {
      is GoTypeSpec -> GoGotoUtil.showPopup(
        event, null,
        GoGotoUtil.param(typeOrMethod),
        { it as GoTypeSpec },
        { size -> GoBundle.message("go.navigation.go.to.type.implementation.popup.title", objName, size) },
        GoBundle.message("go.navigation.go.to.implementation.find.usages.title", objName),
        GoGotoUtil.getDefaultRenderer(typeOrMethod), GoInheritorsSearch.INHERITORS_SEARCH)
      is GoMethodSpec -> GoGotoUtil.showPopup(
        event, null,
        GoGotoUtil.param(typeOrMethod),
        { it as GoNamedSignatureOwner },
        { size -> GoBundle.message("go.navigation.go.to.method.implementation.popup.title", objName, size) },
        GoBundle.message("go.navigation.go.to.implementation.find.usages.title", objName),
        GoMethodRenderer.getSameNames(typeOrMethod), GoInheritorsSearch.METHOD_INHERITORS_SEARCH)
    }
  }

  /**
   * A declaration holding several specs maps to null, which ends both `getVisionInfo` and
   * `handleClick` early.
   */
  private fun toNamedElement(psiElement: PsiElement): GoNamedElement? = when (psiElement) {
    is GoTypeDeclaration -> psiElement.typeSpecList.singleOrNull()
    else -> psiElement as? GoNamedElement
  }

  override fun logClickToFUS(element: PsiElement, hint: String) {
    val location = GoCodeVisionUsageCollector.getLocation(element)
    GoCodeVisionUsageCollector.IMPLEMENTATION_CLICKED_EVENT_ID.log(element.project, location)
  }

  override fun getRelativeOrderings(): List<CodeVisionRelativeOrdering> {
    return emptyList()
  }


  companion object {
    /**
     * This value is what `getId` returns to identify the provider.
     */
    const val ID = "go.inheritors"
  }

  override fun getId() = ID
}
