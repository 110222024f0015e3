/*
 * Gives a Go string literal one AuthorityReference over its value text, the content without
 * quotes, with the range taken from the element's manipulator; any other element gets no
 * references.
 */
package com.selradex.microservices

import com.selradex.psi.GoStringLiteral
import com.intellij.microservices.url.references.AuthorityReference
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

internal class GoUrlAuthorityReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    if (element !is GoStringLiteral) return PsiReference.EMPTY_ARRAY
    return arrayOf(
      AuthorityReference(
        ElementManipulators.getValueText(element),
        element,
        ElementManipulators.getValueTextRange(element),
      )
    )
  }
}
