/*
 * Two string-keyed stub indices over Go declarations. One maps exported top-level names to their
 * declarations. The other maps method names to method declarations and interface method specs.
 */
package com.selradex.stubs.index

import com.selradex.psi.*
import com.selradex.psi.impl.*
import com.intellij.psi.*
import com.intellij.psi.stubs.*

class GoAllPublicNamesIndex : StringStubIndexExtension<GoNamedElement>() {
  override fun getKey() = ALL_PUBLIC_NAMES

  // Exported means the name starts with an upper-case letter. Files that are not Go files index
  // nothing.
  override fun index(file: PsiFile) = (file as? GoFile)?.topLevelDeclarations.orEmpty().filter { it.name?.first()?.isUpperCase() == true }.groupBy { it.name!! }

  companion object {
    val ALL_PUBLIC_NAMES = StubIndexKey<String, GoNamedElement>("go.all.public.names")
  }
}

class GoNonPackageLevelNamesIndex : StringStubIndexExtension<GoNamedElement>() {
  override fun getKey() = KEY

  /**
   * The key is the qualified name after its first dot, so T.M is keyed M; a name with no dot is
   * kept whole.
   */
  override fun index(file: PsiFile) = (file.children.filterIsInstance<GoMethodDeclaration>() +
    (file as? GoFile)?.let(GoTypeUtil::typeSpecs).orEmpty().flatMap { (it.specType as? GoInterfaceType)?.methodSpecList.orEmpty() }).groupBy { it.qualifiedName!!.substringAfter('.') }

  companion object {
    val KEY = StubIndexKey<String, GoNamedElement>("go.non.package.level.names")
  }
}
