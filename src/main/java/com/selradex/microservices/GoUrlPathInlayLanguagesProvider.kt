/*
 * Declares Go as a language for URL path inlay hints and picks which elements may carry them. An
 * element is returned as its own hint holder when it matches the server, Gorilla, Chi or Gin
 * declaration pattern; otherwise the list is empty, so no hints are offered for it.
 */
package com.selradex.microservices

import com.selradex.GoLanguage
import com.intellij.lang.Language
import com.intellij.microservices.url.inlay.UrlPathInlayLanguagesProvider
import com.intellij.psi.PsiElement

internal class GoUrlPathInlayLanguagesProvider : UrlPathInlayLanguagesProvider {
  override val languages: Collection<Language>
    get() = listOf(GoLanguage)

  override fun getPotentialElementsWithHintsProviders(element: PsiElement): List<PsiElement> {
    return if (goServerDeclarationPattern.accepts(element) || goGorillaDeclarationPattern.accepts(element) ||
               goChiDeclarationPattern.accepts(element) || goGinDeclarationPattern.accepts(element)) {
      listOf(element)
    }
    else {
      listOf()
    }
  }
}
