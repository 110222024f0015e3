// Platform API stand-in.
package com.intellij.microservices.url.inlay

import com.intellij.lang.*
import com.intellij.microservices.url.*
import com.intellij.openapi.extensions.*
import com.intellij.psi.*
import com.intellij.semantic.*

interface UrlPathInlayHintsProviderSemElement : SemElement {
  val urlPath: UrlPath?

  companion object {
    val INLAY_HINT_SEM_KEY = SemKey<UrlPathInlayHintsProviderSemElement>("UrlPathInlayHint")
  }
}

interface UrlPathInlayLanguagesProvider {
  val languages: Collection<Language>

  fun getPotentialElementsWithHintsProviders(element: PsiElement): List<PsiElement>

  companion object {
    val EP_NAME = ExtensionPointName<UrlPathInlayLanguagesProvider>("com.intellij.microservices.urlInlayLanguagesProvider")
  }
}
