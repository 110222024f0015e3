/*
 * Attaches an HTTP method reference to Go string literals, spanning only the literal's value
 * range; any other element gets no references.
 */
package com.selradex.microservices

import com.selradex.psi.GoStringLiteral
import com.intellij.microservices.http.HttpMethodReference
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

class GoHttpMethodReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    if (element !is GoStringLiteral) {
      return emptyArray()
    }

    // The manipulator's value range leaves out the surrounding quotes, so the reference covers
    // just the method text.
    val valueTextRange = ElementManipulators.getValueTextRange(element)
    return arrayOf(HttpMethodReference(element, valueTextRange))
  }
}
