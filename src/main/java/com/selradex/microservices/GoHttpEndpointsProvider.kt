/*
 * Supplies the IDE's endpoints view with HTTP server endpoints found in Go code. Each GoFile is
 * one endpoint group, and its endpoints are GoUrlData entries whose sourcePsi is used for validity
 * checks and navigation. Groups are produced only for search-scope filters. The project's
 * GoLangModificationTracker service tells the framework when the endpoint lists must be refreshed.
 */
package com.selradex.microservices

import com.selradex.GoGeneratedIcons
import com.selradex.i18n.GoBundle
import com.selradex.psi.GoFile
import com.selradex.sdk.GoSdkUtil
import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.VisibleForTesting

@VisibleForTesting
class GoHttpEndpointsProvider : EndpointsUrlTargetProvider<GoFile, GoUrlData> {
  private val presentation = FrameworkPresentation(
    "GoHttpServer",
    GoBundle.message("go.microservices.http.server.endpoint.title"),
    GoGeneratedIcons.GO
  )

  override fun getEndpointType(): EndpointType = EndpointTypes.HTTP_SERVER_TYPE

  override fun getPresentation() = presentation

  /**
   * Availability depends only on whether the project has at least one Go module; with none, the
   * provider reports itself unavailable.
   */
  override fun getStatus(project: Project): EndpointsProvider.Status =
    if (GoSdkUtil.getGoModules(project).isNotEmpty()) EndpointsProvider.Status.AVAILABLE
    else EndpointsProvider.Status.UNAVAILABLE

  override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<GoFile> {
    // Other filter kinds carry no search scope, so they yield no groups rather than a project-wide
    // search.
    if (filter !is SearchScopeEndpointsFilter) {
      return emptyList()
    }

    return findGoFilesWithServerDeclarations(project, filter.transitiveSearchScope)
  }

  override fun getEndpoints(group: GoFile): Iterable<GoUrlData> = getOrComputeEndpointsInFile(group)

  /**
   * An endpoint is invalid if its sourcePsi is null or stale, or if its containing file is no
   * longer valid.
   */
  override fun isValidEndpoint(group: GoFile, endpoint: GoUrlData): Boolean = group.isValid && endpoint.sourcePsi?.isValid == true

  override fun getEndpointPresentation(group: GoFile, endpoint: GoUrlData): ItemPresentation {
    // Every endpoint shows "*" as its HTTP method, next to its URL and the Go icon.
    return HttpMethodPresentation(endpoint.url, "*", null, GoGeneratedIcons.GO, null)
  }

  override fun getDocumentationElement(group: GoFile, endpoint: GoUrlData): PsiElement? = null

  /**
   * Navigation targets the same sourcePsi that isValidEndpoint checks, so it can be null.
   */
  override fun getNavigationElement(group: GoFile, endpoint: GoUrlData): PsiElement? = endpoint.sourcePsi

  /**
   * Each endpoint maps to exactly one URL target.
   */
  override fun getUrlTargetInfo(group: GoFile, endpoint: GoUrlData): Iterable<UrlTargetInfo> = listOf(createUrlTargetInfo(endpoint))

  override fun getModificationTracker(project: Project): ModificationTracker = project.service<GoLangModificationTracker>()
}
