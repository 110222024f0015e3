/*
 * Checks HTTP support on one main.go that imports net/http and gorilla/mux against a fixture SDK
 * and GOPATH. It covers endpoint listing, URL resolution, path inlays, references, known client
 * URL arguments, path-variable parsing and listening authorities. Most tests share the file built
 * when the class is constructed, and the authorities test opens its own files.
 */
package com.selradex.microservices

import com.selradex.*
import com.selradex.psi.*
import com.selradex.sdk.*
import com.selradex.vgo.configuration.*
import com.intellij.microservices.endpoints.*
import com.intellij.microservices.url.*
import com.intellij.microservices.url.inlay.*
import com.intellij.psi.*
import com.intellij.psi.search.*
import com.intellij.psi.util.*
import com.intellij.semantic.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GoHttpTest {
  /**
   * Each call makes a new project; the SDK and GOPATH point into test resources, so net/http and
   * mux resolve to fixture code.
   */
  private fun open(main: String): GoFile {
    val project = testProject("main.go" to "package main\n\nimport (\n\t\"net/http\"\n\t\"github.com/gorilla/mux\"\n)\n\n$main")
    GoSdkService.getInstance(project).setSdk(GoSdk.fromHomePath(javaClass.getResource("/http/sdk")!!.path, false))
    VgoProjectSettings.getInstance(project).environment["GOPATH"] = javaClass.getResource("/http/gopath")!!.path
    return project.psi("main.go")
  }

  /**
   * The fixture mixes a literal route, a route through the constant admin, an int route through
   * port, a mux route with a regex variable, a client request and a listener on :8080.
   */
  private val file = open("""
    |const admin = "/admin"
    |const port = 8080
    |func main() {
    |	http.HandleFunc("/users/{id}", nil)
    |	http.Handle(admin, nil)
    |	http.Handle(port, nil)
    |	mux := mux.NewRouter()
    |	mux.HandleFunc("/orders/{id:[0-9]+}", nil)
    |	req, _ := http.NewRequest("GET", "http://localhost:8080/users/1", nil)
    |	http.ListenAndServe(":8080", nil)
    |}
    |""".trimMargin())
  private val project = file.project
  private val elements = PsiTreeUtil.findChildrenOfType(file, PsiElement::class.java)

  @Test
  fun `the endpoints are the string URLs of net-http and router calls, a non-string argument skipped`() {
    val provider = EndpointsProvider.EP_NAME.extensionList.single { it.getStatus(project) == EndpointsProvider.Status.AVAILABLE }
    // admin resolves to "/admin", while the int port argument is skipped; each row is the
    // presentable text followed by the location.
    assertEquals(listOf("/admin *", "/users/{id} *", "/orders/{id:[0-9]+} *"), provider.getEndpointGroups(project, SearchScopeEndpointsFilter(GlobalSearchScope.projectScope(project)))
      .flatMap { group -> provider.getEndpoints(group).map { provider.getEndpointPresentation(group, it).let { p -> "${p.presentableText} ${p.locationString}" } } })
  }

  @Test
  fun `a request path resolves to each compatible endpoint once, with the authority its file listens on`() {
    // Only the path is given, and the matches of all resolvers are flattened; /users/{name} with
    // authority localhost is not in main.go, so it comes from other code the resolvers see.
    val targets = UrlResolverFactory.EP_NAME.extensionList.mapNotNull { it.forProject(project) }.flatMap { it.resolve(UrlResolveRequest(UrlPath.fromExactString("/users/42"))) }
    assertEquals(listOf("/users/{id} [Exact(text=localhost:8080)] \"/users/{id}\"", "/users/{name} [Exact(text=localhost)] \"/users/{name}\""), targets.map { "${it.path} ${it.authorities} ${it.resolveToPsiElement()?.text}" })
  }

  @Test
  fun `route strings carry their URL path`() {
    val marked = elements.filter { e -> UrlPathInlayLanguagesProvider.EP_NAME.extensionList.any { e in it.getPotentialElementsWithHintsProviders(e) } }
    // The inlay path drops the regex, so /orders/{id:[0-9]+} shows as /orders/{id}.
    assertEquals(listOf("/users/{id}", "/orders/{id}"), marked.flatMap { SemContributor.getSemElements(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, it) }.map { "${it.urlPath}" })
  }

  @Test
  fun `the HTTP method and the listening address hold references`() {
    // Only two references are expected: one on the method string GET and one on the :8080 address.
    assertEquals(listOf("HttpMethodReference GET", "AuthorityReference :8080"),
      elements.flatMap { e -> PsiReferenceContributor.getReferences(e).map { "${it.javaClass.simpleName} ${it.rangeInElement.substring(e.text)}" } })
  }

  @Test
  fun `the known client locations hold the URL arguments of http Get and NewRequest`() {
    // Argument indexes count from zero: the URL is http.Get's first argument and NewRequest's
    // second, after the method.
    assertTrue(knownClientUrlLocations().map { "${it.fqn.asInPsi} ${it.argumentIndex}" }.containsAll(listOf("http.Get 0", "http.NewRequest 1")))
  }

  @Test
  fun `path variables of each router's syntax`() {
    // The leading method is dropped and each syntax becomes {name}: {n:[0-9]+} gives {n}, :isbn
    // gives {isbn}, *rest gives {rest} and {tail...} gives {tail}.
    assertEquals("/a/{id}/{n}/{isbn}/{rest}/{tail}", GoHttpServerUrlPathSpecification.parsePath("GET /a/{id}/{n:[0-9]+}/:isbn/*rest/{tail...}").toString())
  }

  @Test
  fun `authorities from ListenAndServe and Server Addr, a bare port on localhost`() {
    fun authorities(main: String) = getOrComputeAuthorities(open(main)).map { (it as Authority.Exact).text }
    // The named port :http maps to localhost:80, while a Server Addr that has a host is kept as
    // written.
    assertEquals(listOf("localhost:80", "example.com:8443"), authorities("func main() {\n\thttp.ListenAndServe(\":http\", nil)\n\t_ = &http.Server{Addr: \"example.com:8443\"}\n}\n"))
  }
}
