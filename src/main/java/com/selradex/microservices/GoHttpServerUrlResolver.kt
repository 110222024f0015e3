/*
 * Answers URL lookups for Go HTTP servers by gathering endpoints from Go modules and from project
 * libraries and matching them against a requested path.
 */
package com.selradex.microservices

import com.selradex.sdk.GoSdkUtil
import com.intellij.ide.presentation.Presentation
import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

@Presentation(typeName = "Go HTTP-Server", icon = "com.selradex.GoGeneratedIcons.GO")
internal class GoHttpServerUrlResolver(
  private val project: Project,
) : HttpUrlResolver() {

  override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> =
    getOrComputeAllKnownUrls(project)
      .filter {
        // The request path is expanded into its combinations, and a target is kept if its path is
        // compatible with any one of them.
        UrlPath.combinations(request.path).any { n -> it.path.isCompatibleWith(n) }
      }
      .asIterable()

  override fun getVariants(): Iterable<UrlTargetInfo> =
    getOrComputeAllKnownUrls(project).asIterable()

  /**
   * Builds a lazy sequence of module files first, then library files. Each file's endpoints become
   * target infos anew on each call, while the file and endpoint lists stay cached.
   */
  private fun getOrComputeAllKnownUrls(project: Project): Sequence<GoHttpServerUrlTargetInfo> =
    GoSdkUtil.getGoModules(project).asSequence().flatMap {
      getOrComputeServerDeclarationsInModule(it)
    }.plus(
      getOrComputeServerDeclarationsInLibraries(project)
    ).flatMap {
      getOrComputeEndpointsInFile(it)
    }.map(::createUrlTargetInfo)

  internal class Factory : UrlResolverFactory {

    // Returns null when the project contains no Go files, so such projects get no resolver.
    override fun forProject(project: Project): UrlResolver? {
      return if (hasGoFiles(GlobalSearchScope.allScope(project))) GoHttpServerUrlResolver(project)
      else null
    }
  }
}
