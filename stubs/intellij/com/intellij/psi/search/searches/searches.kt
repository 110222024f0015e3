// Platform API stand-in.
package com.intellij.psi.search.searches

import com.intellij.openapi.extensions.*
import com.intellij.psi.*
import com.intellij.util.*

fun interface QueryExecutor<R, P> {
  fun execute(queryParameters: P, consumer: Processor<in R>): Boolean
}

object ReferencesSearch {
  private val EP_NAME = ExtensionPointName<QueryExecutor<PsiReference, PsiElement>>("com.intellij.referencesSearch")

  /**
   * Returns a filled list instead of the platform's Query object.
   */
  fun search(element: PsiElement) = ArrayList<PsiReference>().also { found -> EP_NAME.extensionList.forEach { it.execute(element) { r -> found.add(r) } } }
}
