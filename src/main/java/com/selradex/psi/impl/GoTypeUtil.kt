/*
 * Gives lightweight type reasoning over Go PSI without a type checker: the type spec an expression
 * or type reference names, the declared type of definitions, and a type's method set. typeSpecOf
 * follows references, calls and composite literals to a named type through named. named strips
 * pointers and resolves the name in the current package or an imported one. methods gathers the
 * methods of embedded types before the type's own, so own methods override promoted ones.
 */
package com.selradex.psi.impl

import com.selradex.psi.*
import com.intellij.psi.*

object GoTypeUtil {
  fun isInterface(typeSpec: GoTypeSpec) = typeSpec.specType is GoInterfaceType

  // With a type, only the literal text string counts. Without one, the result is whether context
  // is a GoExpression with a non-null value.
  fun isString(type: GoType?, context: PsiElement?) = if (type != null) type.text == "string" else (context as? GoExpression)?.value != null

  // Follows pointer types inward: for **T the chain is **T, *T, T, and the reference expression of
  // T is returned.
  fun baseReference(type: GoType?) = generateSequence(type) { (it as? GoPointerType)?.type }.lastOrNull()?.typeReferenceExpression

  // Only top-level type declarations, which are direct children of the file, are searched.
  fun typeSpecs(file: GoFile) = file.children.filterIsInstance<GoTypeDeclaration>().flatMap { it.typeSpecList }

  fun declaredType(element: PsiElement?): GoType? = when (element) {
    is GoVarDefinition -> (element.parent as? GoVarSpec)?.type
    is GoParamDefinition -> (element.parent as? GoParameterDeclaration)?.type
    is GoReceiver -> element.type
    is GoFieldDefinition -> (element.parent as? GoFieldDeclaration)?.type
    else -> null
  }

  // Pairs the definition with the expression at its own position, as in var a, b = 1, 2. When
  // there is no expression at that position, a lone expression serves all definitions, as in var
  // a, b = f().
  fun initializer(definition: GoVarDefinition) = (definition.parent as? GoVarSpec)?.let { spec ->
    spec.expressionList.getOrNull(spec.definitions.indexOf(definition)) ?: spec.expressionList.singleOrNull()
  }

  // Returns the callee's declared result: its single unnamed type, or else the first type of a
  // parenthesized result list, so (int, error) gives int.
  fun resultType(callee: GoExpression?) = ((callee as? GoReferenceExpression)?.resolve() as? GoNamedSignatureOwner)?.signature?.result
    ?.let { it.type ?: it.parameters?.parameterDeclarationList?.firstOrNull()?.type }

  // A reference resolves to a type spec directly, or else through a definition's declared type, or
  // else through a variable's initializer, recursively. Other expressions descend into a
  // GoExpression child.
  fun typeSpecOf(expression: PsiElement?): GoTypeSpec? = when (expression) {
    is GoReferenceExpression -> expression.resolve().let { target ->
      target as? GoTypeSpec ?: declaredType(target)?.let(::named) ?: (target as? GoVarDefinition)?.let(::initializer)?.let(::typeSpecOf)
    }
    is GoCallExpr -> resultType(expression.expression)?.let(::named)
    is GoCompositeLit -> expression.firstChild.let { if (it is GoType) named(it) else typeSpecOf(it) }
    is GoExpression -> typeSpecOf(expression.child<GoExpression>())
    else -> null
  }

  private fun named(type: GoType) = baseReference(type)?.let(::resolve)

  // seen guards against embedding cycles: a spec that was already visited contributes nothing.
  fun methods(spec: GoTypeSpec, seen: MutableSet<GoTypeSpec> = HashSet()): Map<String, GoNamedSignatureOwner> {
    val methods = LinkedHashMap<String, GoNamedSignatureOwner>()
    if (!seen.add(spec)) return methods
    val type = spec.specType
    val embedded = if (type is GoInterfaceType) type.embeddedTypes else (type as? GoStructType)?.fieldDeclarationList.orEmpty().mapNotNull { it.anonymousFieldDefinition?.type }
    embedded.forEach { named(it)?.let { base -> methods += methods(base, seen) } }
    // An interface uses its own method specs. For any other type, its own methods are the method
    // declarations in its package whose receiver base type name equals the spec name, so receivers
    // T and *T both count.
    val own = if (type is GoInterfaceType) type.methodSpecList else GoPackage.of(spec.containingFile as GoFile)?.files.orEmpty()
      .flatMap { it.children.filterIsInstance<GoMethodDeclaration>() }.filter { baseReference(it.receiver?.type)?.identifier?.text == spec.name }
    // Own methods are written after embedded ones, so a method with the same name replaces the
    // promoted one. Methods without a name are skipped.
    own.forEach { methods[it.name ?: return@forEach] = it }
    return methods
  }

  fun resolve(reference: GoTypeReferenceExpression): GoTypeSpec? {
    val file = reference.containingFile as? GoFile ?: return null
    val qualifier = reference.qualifier?.identifier?.text
    // An unqualified name is looked up in the file's own package, and a qualified name in the
    // packages imported under that qualifier. The first type spec with a matching name wins.
    val packages = if (qualifier == null) listOfNotNull(GoPackage.of(file)) else GoPackage.imported(file, qualifier)
    return packages.flatMap { it.files }.flatMap(::typeSpecs).find { it.name == reference.identifier?.text }
  }
}
