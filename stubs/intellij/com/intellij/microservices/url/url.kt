// Platform API stand-in.
package com.intellij.microservices.url

import com.intellij.openapi.extensions.*
import com.intellij.openapi.project.*
import com.intellij.psi.*

sealed class Authority {
  data class Exact(val text: String) : Authority()
}

object UrlConstants {
  val HTTP_SCHEMES = listOf("http://", "https://")
}

class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    data class Exact(val value: String) : PathSegment()
    data class Variable(val variableName: String?) : PathSegment()
  }

  fun isCompatibleWith(other: UrlPath) = segments.size == other.segments.size &&
    segments.zip(other.segments).all { (a, b) -> a is PathSegment.Variable || b is PathSegment.Variable || a == b }

  override fun toString() = segments.joinToString("/") { if (it is PathSegment.Exact) it.value else "{${(it as PathSegment.Variable).variableName}}" }

  companion object {
    fun fromExactString(path: String) = UrlPath(path.split('/').map { PathSegment.Exact(it) })

    /**
     * Yields only the given path here, with no expansion of alternative segments.
     */
    fun combinations(path: UrlPath) = sequenceOf(path)
  }
}

interface UrlTargetInfo {
  val schemes: List<String>
  val authorities: List<Authority>
  val path: UrlPath

  fun resolveToPsiElement(): PsiElement?
}

class UrlResolveRequest(val path: UrlPath)

interface UrlResolver {
  fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo>
  fun getVariants(): Iterable<UrlTargetInfo>
}

abstract class HttpUrlResolver : UrlResolver {
  companion object {
    val HTTP_AUTHORITY = listOf(Authority.Exact("localhost"))
  }
}

interface UrlResolverFactory {
  fun forProject(project: Project): UrlResolver?

  companion object {
    val EP_NAME = ExtensionPointName<UrlResolverFactory>("com.intellij.microservices.urlResolverFactory")
  }
}
