/*
 * Lists the known call parameters and struct fields where Go HTTP code places server URLs,
 * authorities, client URLs, MIME types, header names and HTTP methods. Each function returns the
 * constants of one or two enums, so adding an enum constant extends the matching list without
 * further changes here.
 */
package com.selradex.microservices

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun knownServerUrlLocations(): List<FunctionOrMethodParameterInfo> =
  GoServerDefinitionFunction.values().asList() + GoServerDefinitionMethod.values().asList()

/**
 * Functions and methods sharing a short name collapse into one entry, and this set can serve as
 * the marker words of a word search.
 */
internal fun knownServerLocationShortNames(): Collection<String> {
  return knownServerUrlLocations().map { it.fqn.shortName }.toSet()
}

@ApiStatus.Internal
fun knownAuthorityLocations(): Collection<FunctionOrMethodParameterInfo> =
  GoServerAuthorityDefinitionFunction.values().asList()

@ApiStatus.Internal
fun knownClientUrlLocations(): Collection<FunctionOrMethodParameterInfo> =
  GoClientDefinitionFunction.values().asList() + GoClientDefinitionMethod.values().asList()

/**
 * Constants with the same qualified name appear once in the returned set.
 */
@ApiStatus.Internal
fun knownClientUrlStructFields(): Collection<GoQualifiedName> =
  GoSdkClientUrlField.values().map { it.fqn }.toSet()

@ApiStatus.Internal
fun knownClientAuthorityStructFields(): Collection<GoQualifiedName> =
  GoSdkClientAuthorityField.values().map { it.fqn }.toSet()

@ApiStatus.Internal
fun knownMimeTypeLocations(): Collection<FunctionOrMethodParameterInfo> =
  GoMimeTypeFunctionParameter.values().asList() + GoMimeTypeMethodParameter.values().asList()

@ApiStatus.Internal
fun knownHeaderNameLocations(): Collection<FunctionOrMethodParameterInfo> = GoHeaderNameMethodParameter.values().asList()

@ApiStatus.Internal
fun knownHttpMethodLocations(): Collection<FunctionOrMethodParameterInfo> = GoHttpMethodFunctionParameter.values().asList()
