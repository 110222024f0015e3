// Platform API stand-in.
package com.intellij.semantic

import com.intellij.openapi.extensions.*
import com.intellij.openapi.project.*
import com.intellij.patterns.*
import com.intellij.psi.*

interface SemElement

class SemKey<T : SemElement>(val debugName: String)

class SemRegistrar {
  internal val providers = ArrayList<Triple<SemKey<*>, ElementPattern<*>, (PsiElement) -> SemElement?>>()

  @Suppress("UNCHECKED_CAST")
  fun <T : SemElement, V : PsiElement> registerSemElementProvider(key: SemKey<T>, pattern: ElementPattern<V>, provider: (V) -> T?) {
    providers += Triple(key, pattern) { element -> provider(element as V) }
  }
}

abstract class SemContributor {
  abstract fun registerSemProviders(registrar: SemRegistrar, project: Project)

  companion object {
    private val EP_NAME = ExtensionPointName<SemContributor>("com.intellij.semContributor")

    // Every call builds a new registrar and runs all contributors again, whereas the platform's
    // semantic service caches the results.
    @Suppress("UNCHECKED_CAST")
    fun <T : SemElement> getSemElements(key: SemKey<T>, element: PsiElement) = SemRegistrar()
      .also { registrar -> EP_NAME.extensionList.forEach { it.registerSemProviders(registrar, element.project) } }
      .providers.filter { (k, pattern) -> k == key && pattern.accepts(element) }.mapNotNull { it.third(element) as T? }
  }
}
