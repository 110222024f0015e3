// Platform API stand-in.
package com.intellij.psi

import com.intellij.openapi.application.*
import com.intellij.openapi.components.*
import com.intellij.openapi.extensions.*
import com.intellij.openapi.util.*
import com.intellij.patterns.*
import com.intellij.util.*

interface PsiReference {
  val element: PsiElement
  val rangeInElement: TextRange

  companion object {
    val EMPTY_ARRAY = emptyArray<PsiReference>()
  }
}

open class PsiReferenceBase<T : PsiElement>(override val element: T, override val rangeInElement: TextRange) : PsiReference

abstract class PsiReferenceProvider {
  abstract fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference>
}

class PsiReferenceRegistrar {
  internal val providers = ArrayList<Pair<ElementPattern<*>, PsiReferenceProvider>>()

  fun registerReferenceProvider(pattern: ElementPattern<out PsiElement>, provider: PsiReferenceProvider) {
    providers += pattern to provider
  }
}

abstract class PsiReferenceContributor {
  abstract fun registerReferenceProviders(registrar: PsiReferenceRegistrar)

  companion object {
    private val EP_NAME = ExtensionPointName<PsiReferenceContributor>("com.intellij.psi.referenceContributor")

    fun getReferences(element: PsiElement) = PsiReferenceRegistrar().also { r -> EP_NAME.extensionList.forEach { it.registerReferenceProviders(r) } }
      .providers.filter { it.first.accepts(element) }.flatMap { it.second.getReferencesByElement(element, ProcessingContext()).asList() }
  }
}

interface ElementManipulator<T : PsiElement> {
  fun getRangeInElement(element: T): TextRange
}

object ElementManipulators {
  @Suppress("UNCHECKED_CAST")
  fun getValueTextRange(element: PsiElement): TextRange = ExtensionBean.of("com.intellij.lang.elementManipulator")
    .first { Class.forName(it.attribute("forClass")).isInstance(element) }
    .let { (ApplicationManager.getApplication().extension(it) as ElementManipulator<PsiElement>).getRangeInElement(element) }

  fun getValueText(element: PsiElement) = getValueTextRange(element).substring(element.text)
}

class SmartPsiElementPointer<T : PsiElement>(private val target: T) {
  /**
   * Gives null once a reparse has dropped the element, whereas the platform's smart pointers find
   * the matching element again after edits.
   */
  val element: T? get() = target.takeIf { it.isValid }
}

fun <T : PsiElement> T.createSmartPointer() = SmartPsiElementPointer(this)
