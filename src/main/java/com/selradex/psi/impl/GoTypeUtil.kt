package com.selradex.psi.impl

import com.selradex.psi.*

object GoTypeUtil {
  fun isInterface(typeSpec: GoTypeSpec) = typeSpec.specType is GoInterfaceType

  fun baseReference(type: GoType?) = generateSequence(type) { (it as? GoPointerType)?.type }.lastOrNull()?.typeReferenceExpression

  fun typeSpecs(file: GoFile) = file.children.filterIsInstance<GoTypeDeclaration>().flatMap { it.typeSpecList }

  /** The type a reference names: in its file's package, or in the imported package that its qualifier names. */
  fun resolve(reference: GoTypeReferenceExpression): GoTypeSpec? {
    val file = reference.containingFile as? GoFile ?: return null
    val qualifier = reference.qualifier?.identifier?.text
    val packages = if (qualifier == null) listOfNotNull(GoPackage.of(file)) else file.imports.flatMap { spec ->
      GoPackage.findByImportPath(file.project, spec.path, file.virtualFile.parent).filter { (spec.alias ?: it.getName()) == qualifier }
    }
    return packages.flatMap { it.files }.flatMap(::typeSpecs).find { it.name == reference.identifier?.text }
  }
}
