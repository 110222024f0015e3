/*
 * Finds implementations by structural matching. INHERITORS_SEARCH takes a type spec, computes a
 * normalized signature for each of its methods, and reports every non-interface type spec other
 * than the searched one, in the candidate directories, whose methods match all of them by name and
 * signature. METHOD_INHERITORS_SEARCH runs that search for the type enclosing a method and reports
 * the same-named method of each match.
 */
package com.selradex.go

import com.selradex.*
import com.selradex.psi.*
import com.selradex.psi.impl.*
import com.intellij.psi.*
import com.intellij.psi.search.*
import com.intellij.psi.util.*
import com.intellij.util.*

fun interface GoInheritorsSearch {
  fun processQuery(param: GoNamedElement, processor: Processor<in GoNamedElement>)

  companion object {
    val INHERITORS_SEARCH = GoInheritorsSearch { param, processor ->
      val required = GoTypeUtil.methods(param as GoTypeSpec).mapValues { signature(it.value) }
      // Candidate directories are the parents of project Go files whose raw text contains any
      // required method name; with no required methods no file qualifies and nothing is reported.
      val dirs = FileTypeIndex.getFiles(GoFileType, GlobalSearchScope.allScope(param.project))
        .filter { file -> String(file.contentsToByteArray()).let { text -> required.keys.any(text::contains) } }.mapNotNull { it.parent }.toSet()
      dirs.asSequence().flatMap { it.children.asSequence() }.mapNotNull { PsiManager.getInstance(param.project).findFile(it) as? GoFile }
        .flatMap(GoTypeUtil::typeSpecs).filter { !GoTypeUtil.isInterface(it) && it != param }
        .filter { type -> GoTypeUtil.methods(type).let { methods -> required.all { (name, signature) -> methods[name]?.let(::signature) == signature } } }
        .all(processor::process)
    }

    val METHOD_INHERITORS_SEARCH = GoInheritorsSearch { param, processor ->
      val methods = LinkedHashSet<GoNamedSignatureOwner>()
      // When param has no enclosing type spec nothing is reported; otherwise the LinkedHashSet
      // drops repeated methods and keeps discovery order.
      param.parentOfType<GoTypeSpec>()?.let { INHERITORS_SEARCH.processQuery(it) { type -> GoTypeUtil.methods(type as GoTypeSpec)[param.name]?.let(methods::add); true } }
      methods.all(processor::process)
    }

    private val QUALIFIER_OR_SPACE = Regex("""\w+\.|\s""")

    // Example: func(a, b pkg.T, c ...string) (int, error) gives [T, T, ...string, ->, int, error];
    // each name adds one entry, and an unnamed parameter still adds one.
    private fun signature(method: GoNamedSignatureOwner): List<String> {
      fun types(parameters: GoParameters?) = parameters?.parameterDeclarationList.orEmpty().flatMap { declaration ->
        List(maxOf(1, declaration.paramDefinitionList.size)) { (if (declaration.isVariadic) "..." else "") + declaration.type?.text?.replace(QUALIFIER_OR_SPACE, "") }
      }
      val result = method.signature?.result
      return types(method.signature?.parameters) + "->" + (result?.parameters?.let(::types) ?: listOfNotNull(result?.type?.text?.replace(QUALIFIER_OR_SPACE, "")))
    }
  }
}
