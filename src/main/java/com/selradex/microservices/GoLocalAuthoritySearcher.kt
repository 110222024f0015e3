/*
 * Walks a Go PSI tree and collects server authorities from string literals that match the
 * authority declaration pattern or the standard HTTP struct authority fields. Run the visitor
 * first, then read authorities, which gives the found values in first-seen order or
 * HttpUrlResolver.HTTP_AUTHORITY when none were found.
 */
package com.selradex.microservices

import com.selradex.psi.GoRecursiveVisitor
import com.selradex.psi.GoStringLiteral
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.openapi.progress.ProgressManager

internal class GoLocalAuthoritySearcher : GoRecursiveVisitor() {
  private val rawAuthorities = linkedSetOf<Authority>()

  val authorities: List<Authority>
    get() = rawAuthorities.takeIf { it.isNotEmpty() }?.toList() ?: HttpUrlResolver.HTTP_AUTHORITY

  override fun visitStringLiteral(stringLiteral: GoStringLiteral) {
    ProgressManager.checkCanceled()
    if (goAuthorityDeclarationPattern.accepts(stringLiteral) || goStandardHttpStructAuthorityFields.accepts(stringLiteral)) {
      val rawAuthority = stringLiteral.decodedText
      val rawNormalizedAuthority = transformOrSkipAuthority(rawAuthority) ?: return
      rawAuthorities += rawNormalizedAuthority
    }
  }

  /**
   * Examples: an empty string or ":http" becomes localhost:80, ":8080" becomes localhost:8080, and
   * "http:" gives null and is skipped.
   */
  private fun transformOrSkipAuthority(rawAuthority: String): Authority? {
    val normalized = if (rawAuthority.isEmpty() || rawAuthority == ":http") {
      "localhost:80"
    } else {
      when {
        // e.g. example.com, localhost:8080, 127.0.0.1:8080, 127.0.0.1, [fe80::7203:4cff:fe9b:d450]:8080, [fe80::7203:4cff:fe9b:d450]
        fullAuthorityPattern.matches(rawAuthority) -> rawAuthority
        // e.g. :8080
        portOnlyPattern.matches(rawAuthority) -> "localhost$rawAuthority"
        // e.g. http:, serve:// or http + host
        else -> null
      }
    }
    return normalized?.removePrefix("http://")?.removePrefix("https://")?.let { Authority.Exact(it) }
  }
}
