// Platform API stand-in.
package com.intellij.microservices.endpoints

import com.intellij.microservices.url.*
import com.intellij.navigation.*
import com.intellij.openapi.extensions.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.psi.*
import com.intellij.psi.search.*
import javax.swing.*

class EndpointType(val queryTag: String)

object EndpointTypes {
  val HTTP_SERVER_TYPE = EndpointType("HTTP-Server")
}

interface EndpointsFilter

class SearchScopeEndpointsFilter(val transitiveSearchScope: GlobalSearchScope) : EndpointsFilter

class FrameworkPresentation(val queryTag: String, val title: String, val icon: Icon?)

interface EndpointsProvider<G : Any, E : Any> {
  enum class Status { AVAILABLE, UNAVAILABLE }

  fun getEndpointType(): EndpointType
  fun getPresentation(): FrameworkPresentation
  fun getStatus(project: Project): Status
  fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<G>
  fun getEndpoints(group: G): Iterable<E>
  fun isValidEndpoint(group: G, endpoint: E): Boolean
  fun getEndpointPresentation(group: G, endpoint: E): ItemPresentation
  fun getDocumentationElement(group: G, endpoint: E): PsiElement?
  fun getNavigationElement(group: G, endpoint: E): PsiElement?
  fun getModificationTracker(project: Project): ModificationTracker

  companion object {
    val EP_NAME = ExtensionPointName<EndpointsProvider<Any, Any>>("com.intellij.microservices.endpointsProvider")
  }
}

interface EndpointsUrlTargetProvider<G : Any, E : Any> : EndpointsProvider<G, E> {
  fun getUrlTargetInfo(group: G, endpoint: E): Iterable<UrlTargetInfo>
}
