/*
 * Finds references to a named Go element by scanning Go files for the name as text, then
 * confirming each candidate by resolving it. execute adapts search to the platform's
 * query-executor contract over the project scope. search returns plain references whose range
 * covers the trailing identifier. The file also holds a manipulator that gives the inner range of
 * a string literal.
 */
package com.selradex.psi

import com.selradex.*
import com.selradex.psi.impl.*
import com.intellij.openapi.util.*
import com.intellij.psi.*
import com.intellij.psi.search.*
import com.intellij.psi.search.searches.*
import com.intellij.psi.util.*
import com.intellij.util.*

object GoReferencesSearch : QueryExecutor<PsiReference, PsiElement> {
  // Elements that are not named yield no references. all() stops at the first false from the
  // consumer and returns that result.
  override fun execute(queryParameters: PsiElement, consumer: Processor<in PsiReference>) =
    (queryParameters as? GoNamedElement)?.let { search(it, GlobalSearchScope.projectScope(it.project)) }.orEmpty().all(consumer::process)

  fun search(element: GoNamedElement, scope: SearchScope): List<PsiReference> {
    val name = element.name ?: return emptyList()
    // The scope must be a GlobalSearchScope, or the cast fails. Files whose raw bytes lack the
    // name are dropped before parsing. Each reference covers the last name.length characters of
    // the element's text, so text pkg.Name with name Name (lengths 8 and 4) gives range 4..8.
    return FileTypeIndex.getFiles(GoFileType, scope as GlobalSearchScope).filter { String(it.contentsToByteArray()).contains(name) }
      .mapNotNull { PsiManager.getInstance(element.project).findFile(it) }
      .flatMap { PsiTreeUtil.findChildrenOfType(it, GoCompositeElement::class.java) }
      .filter { it.token(GoTokenTypes.IDENTIFIER)?.text == name && (if (it is GoTypeReferenceExpression) GoTypeUtil.resolve(it) else (it as? GoReferenceExpression)?.resolve()) == element }
      .map { PsiReferenceBase(it, TextRange(it.text.length - name.length, it.text.length)) }
  }
}

class GoStringLiteralManipulator : ElementManipulator<GoStringLiteral> {
  /**
   * Drops the first and last characters, the quotes: for "abc", of length 5, the range is 1..4,
   * which covers abc.
   */
  override fun getRangeInElement(element: GoStringLiteral) = TextRange(1, element.text.length - 1)
}
