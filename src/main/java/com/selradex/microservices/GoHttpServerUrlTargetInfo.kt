/*
 * Describes one Go HTTP endpoint as a URL target with its parsed path, its file's authorities, the
 * HTTP schemes and a pointer to the declaring expression.
 */
package com.selradex.microservices

import com.selradex.psi.GoExpression
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

internal class GoHttpServerUrlTargetInfo(
  private val pointer: SmartPsiElementPointer<GoExpression>,
  override val path: UrlPath,
  override val authorities: List<Authority>,
) : UrlTargetInfo {

  override val schemes: List<String> = UrlConstants.HTTP_SCHEMES

  /**
   * Null once the pointed-to expression no longer exists.
   */
  override fun resolveToPsiElement(): PsiElement? = pointer.element
}
