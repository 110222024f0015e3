/*
 * Registers, under the URL-path inlay hint key, one sem element provider for each of
 * goServerDeclarationPattern, goGorillaDeclarationPattern, goChiDeclarationPattern and
 * goGinDeclarationPattern. Every matching PSI element is wrapped the same way, in a
 * GoHttpServerDeclarationSemElement.
 */
package com.selradex.microservices

import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.openapi.project.Project
import com.intellij.psi.createSmartPointer
import com.intellij.semantic.SemContributor
import com.intellij.semantic.SemRegistrar

class GoHttpSemContributor : SemContributor() {
  override fun registerSemProviders(registrar: SemRegistrar, project: Project) {
    registrar.registerSemElementProvider(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, goServerDeclarationPattern) {
      // A smart pointer is stored instead of the element itself, so the sem element can still find
      // its declaration after edits reparse the file.
      GoHttpServerDeclarationSemElement(it.createSmartPointer())
    }
    registrar.registerSemElementProvider(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, goGorillaDeclarationPattern) {
      GoHttpServerDeclarationSemElement(it.createSmartPointer())
    }
    registrar.registerSemElementProvider(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, goChiDeclarationPattern) {
      GoHttpServerDeclarationSemElement(it.createSmartPointer())
    }
    registrar.registerSemElementProvider(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, goGinDeclarationPattern) {
      GoHttpServerDeclarationSemElement(it.createSmartPointer())
    }
  }
}
