/*
 * Catalogs the string arguments where HTTP data appears in Go calls: routes, server addresses,
 * client URLs, content types, header names and HTTP methods for the standard http package, plus
 * route arguments of the gorilla/mux, chi and gin routers. Each location pairs a qualified name
 * with a zero-based argument index. The enums delegate both properties to a GoArgumentLocation,
 * and the router helpers also give sets of short names and a path test that recognises each
 * library's own declarations.
 */
package com.selradex.microservices

import com.selradex.psi.*

sealed class GoQualifiedName(val shortName: String, val asInIndex: String, val asInPsi: String) {
  class Function(packageName: String, shortName: String) : GoQualifiedName(shortName, shortName, "$packageName.$shortName")

  // asInIndex prefixes the receiver type and asInPsi also the package: Method("http", "ServeMux",
  // "Handle") gives Handle, ServeMux.Handle and http.ServeMux.Handle, while a Function's asInIndex
  // is just its name.
  class Method(packageName: String, typeName: String, shortName: String) : GoQualifiedName(shortName, "$typeName.$shortName", "$packageName.$typeName.$shortName")
}

interface FunctionOrMethodParameterInfo {
  val fqn: GoQualifiedName
  val argumentIndex: Int
}

data class GoArgumentLocation(override val fqn: GoQualifiedName, override val argumentIndex: Int = 0) : FunctionOrMethodParameterInfo

/**
 * Both helpers fix the package as http; one builds a function location, the other a method
 * location on the given type.
 */
private fun http(name: String, argumentIndex: Int = 0) = GoArgumentLocation(GoQualifiedName.Function("http", name), argumentIndex)
private fun http(type: String, name: String, argumentIndex: Int = 0) = GoArgumentLocation(GoQualifiedName.Method("http", type, name), argumentIndex)

enum class GoServerDefinitionFunction(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l { HANDLE(http("Handle")), HANDLE_FUNC(http("HandleFunc")) }

enum class GoServerDefinitionMethod(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l {
  SERVE_MUX_HANDLE(http("ServeMux", "Handle")), SERVE_MUX_HANDLE_FUNC(http("ServeMux", "HandleFunc"))
}

enum class GoServerAuthorityDefinitionFunction(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l {
  LISTEN_AND_SERVE(http("ListenAndServe")), LISTEN_AND_SERVE_TLS(http("ListenAndServeTLS"))
}

enum class GoClientDefinitionFunction(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l {
  /**
   * NewRequest takes the HTTP method before the URL, so the URL is at index 1, and
   * NewRequestWithContext puts a context first, moving it to 2.
   */
  GET(http("Get")), HEAD(http("Head")), POST(http("Post")), POST_FORM(http("PostForm")), NEW_REQUEST(http("NewRequest", 1)), NEW_REQUEST_WITH_CONTEXT(http("NewRequestWithContext", 2))
}

enum class GoClientDefinitionMethod(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l {
  CLIENT_GET(http("Client", "Get")), CLIENT_HEAD(http("Client", "Head")), CLIENT_POST(http("Client", "Post")), CLIENT_POST_FORM(http("Client", "PostForm"))
}

enum class GoSdkClientUrlField(val fqn: GoQualifiedName) {
  REQUEST_REQUEST_URI(http("Request", "RequestURI").fqn), URL_PATH(GoQualifiedName.Method("url", "URL", "Path"))
}

enum class GoSdkClientAuthorityField(val fqn: GoQualifiedName) { REQUEST_HOST(http("Request", "Host").fqn), URL_HOST(GoQualifiedName.Method("url", "URL", "Host")) }

enum class GoMimeTypeFunctionParameter(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l { POST(http("Post", 1)) }

enum class GoMimeTypeMethodParameter(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l { CLIENT_POST(http("Client", "Post", 1)) }

enum class GoHeaderNameMethodParameter(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l {
  ADD(http("Header", "Add")), SET(http("Header", "Set")), GET(http("Header", "Get")), DEL(http("Header", "Del")), VALUES(http("Header", "Values"))
}

enum class GoHttpMethodFunctionParameter(l: GoArgumentLocation) : FunctionOrMethodParameterInfo by l {
  /**
   * The same two calls, listed by their HTTP method argument, one position before the URL.
   */
  NEW_REQUEST(http("NewRequest")), NEW_REQUEST_WITH_CONTEXT(http("NewRequestWithContext", 1))
}

/**
 * names is one space-separated list, each entry becoming a method of the same package and type:
 * methods("chi", "Mux", "Get Post") gives chi.Mux.Get and chi.Mux.Post.
 */
private fun methods(packageName: String, type: String, names: String, argumentIndex: Int = 0) =
  names.split(' ').map { GoArgumentLocation(GoQualifiedName.Method(packageName, type, it), argumentIndex) }

fun knownGorillaUrlLocations() = methods("mux", "Router", "Handle HandleFunc Path PathPrefix") + methods("mux", "Route", "Path PathPrefix")

fun knownChiUrlLocations() = methods("chi", "Mux", "Connect Delete Get Head Options Patch Post Put Trace Handle HandleFunc Mount Route") +
  methods("chi", "Mux", "Method MethodFunc", 1)

fun knownGinUrlLocations() = methods("gin", "RouterGroup", "GET POST PUT PATCH DELETE HEAD OPTIONS Any Group") + methods("gin", "RouterGroup", "Handle", 1)

/**
 * Short names go into sets, so Path and PathPrefix, listed for both Router and Route, appear once.
 */
fun knownGorillaShortNames() = knownGorillaUrlLocations().map { it.fqn.shortName }.toSet()
fun knownChiShortNames() = knownChiUrlLocations().map { it.fqn.shortName }.toSet()
fun knownGinShortNames() = knownGinUrlLocations().map { it.fqn.shortName }.toSet()

/**
 * A substring test on the file's full path, so any copy under a directory path containing
 * github.com/gorilla/mux, such as a module cache, counts.
 */
private fun GoNamedElement.isIn(path: String) = path in containingFile.virtualFile.path
fun GoNamedElement.isGorilla() = isIn("github.com/gorilla/mux")
fun GoNamedElement.isChi() = isIn("github.com/go-chi/chi")
fun GoNamedElement.isGin() = isIn("github.com/gin-gonic/gin")
