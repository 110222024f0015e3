/*
 * Recognizes HTTP-related string literals in Go code and turns route strings into URL paths. An
 * argument pattern accepts a string literal only when it is a direct call argument, the callee
 * resolves, and some known location has that callee's qualified name and that argument position. A
 * separate pattern accepts the Addr value of an http.Server composite literal. The reference
 * contributor attaches providers to the HTTP method, authority and Addr patterns.
 */
package com.selradex.microservices

import com.selradex.psi.*
import com.selradex.psi.impl.*
import com.intellij.microservices.url.*
import com.intellij.microservices.url.inlay.*
import com.intellij.openapi.components.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.patterns.*
import com.intellij.psi.*
import com.intellij.psi.util.*

class GoUrlData(val url: String, val pointer: SmartPsiElementPointer<GoExpression>) {
  val sourcePsi get() = pointer.element
}

/**
 * Delegates to the project's PSI modification tracker, so any value cached against it is
 * invalidated by every PSI change in the project.
 */
@Service(Service.Level.PROJECT)
class GoLangModificationTracker(project: Project) : ModificationTracker by PsiModificationTracker.getInstance(project) {
  companion object {
    fun getInstance(project: Project): GoLangModificationTracker = project.service()
  }
}

object GoHttpServerUrlPathSpecification {
  /**
   * Drops a method prefix up to the first space (a string without one is used whole), then splits
   * on '/'. "GET /users/{id:[0-9]+}" gives Exact(""), Exact(users), Variable(id); ":id" and
   * "*rest" give id and rest, and "{path...}" gives path.
   */
  fun parsePath(url: String) = UrlPath(url.substringAfter(' ').split('/').map {
    when {
      it.startsWith('{') && it.endsWith('}') -> UrlPath.PathSegment.Variable(it.trim('{', '}').substringBefore(':').removeSuffix("..."))
      it.startsWith(':') || it.startsWith('*') -> UrlPath.PathSegment.Variable(it.drop(1))
      else -> UrlPath.PathSegment.Exact(it)
    }
  })
}

private fun argumentPattern(locations: () -> Collection<FunctionOrMethodParameterInfo>) = ElementPattern<GoStringLiteral> { o ->
  val arguments = (o as? GoStringLiteral)?.parent as? GoArgumentList
  // Example: in http.HandleFunc("/x", h) the literal is argument 0 and the callee's qualifiedName
  // is http.HandleFunc, so a location with that asInPsi and index 0 matches.
  val callee = ((arguments?.parent as? GoCallExpr)?.expression as? GoReferenceExpression)?.resolve()
  callee != null && locations().any { it.fqn.asInPsi == callee.qualifiedName && it.argumentIndex == arguments.expressionList.indexOf(o) }
}

internal val goServerDeclarationPattern = argumentPattern(::knownServerUrlLocations)
internal val goGorillaDeclarationPattern = argumentPattern(::knownGorillaUrlLocations)
internal val goChiDeclarationPattern = argumentPattern(::knownChiUrlLocations)
internal val goGinDeclarationPattern = argumentPattern(::knownGinUrlLocations)
internal val goAuthorityDeclarationPattern = argumentPattern(::knownAuthorityLocations)
internal val goHttpMethodPattern = argumentPattern(::knownHttpMethodLocations)

internal val goStandardHttpStructAuthorityFields = ElementPattern<GoStringLiteral> { o ->
  val element = (o as? GoStringLiteral)?.parent as? GoElement
  // Matches only the value side of an element keyed Addr inside a composite literal whose type
  // spec's qualified name is http.Server, as in http.Server{Addr: ":8080"}.
  element != null && element.value == o && element.key?.text == "Addr" && GoTypeUtil.typeSpecOf(element.parentOfType<GoCompositeLit>())?.qualifiedName == "http.Server"
}

class GoHttpServerDeclarationSemElement(private val pointer: SmartPsiElementPointer<GoStringLiteral>) : UrlPathInlayHintsProviderSemElement {
  /**
   * Parsed afresh on each access; null once the pointer no longer finds the literal.
   */
  override val urlPath get() = pointer.element?.let { GoHttpServerUrlPathSpecification.parsePath(it.decodedText) }
}

class GoHttpReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(goHttpMethodPattern, GoHttpMethodReferenceProvider())
    registrar.registerReferenceProvider(goAuthorityDeclarationPattern, GoUrlAuthorityReferenceProvider())
    registrar.registerReferenceProvider(goStandardHttpStructAuthorityFields, GoUrlAuthorityReferenceProvider())
  }
}
