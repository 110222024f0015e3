/*
 * Checks grouping usages by package: the rule exists only in detached mode, and references to
 * lib.T from packages a and b land in two groups.
 */
package com.selradex.usages

import com.selradex.*
import com.intellij.psi.search.searches.*
import com.intellij.usages.*
import com.intellij.usages.impl.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GoPackageGroupRuleProviderTest {
  @Test
  fun `usages in two packages fall into two groups, and there is no rule outside detached mode`() {
    // Each using file names lib.T twice, as the variable's type and in the composite literal,
    // hence two usages per package.
    val uses = "import \"example.com/m/lib\"\n\nvar X lib.T = lib.T{}\n"
    val project = testProject("go.mod" to "module example.com/m\n", "lib/lib.go" to "package lib\n\ntype T struct{}\n", "a/a.go" to "package a\n\n$uses", "b/b.go" to "package b\n\n$uses")
    val provider = PackageGroupRuleProvider.EP_NAME.extensionList.single()
    // The second argument is the detached flag; false gives no rule.
    assertNull(provider.getUsageGroupingRule(project, false))
    val rule = provider.getUsageGroupingRule(project, true)!!
    assertEquals(mapOf("example.com/m/a" to 2, "example.com/m/b" to 2), ReferencesSearch.search(project.psi("lib/lib.go").topLevelDeclarations.single())
      .groupingBy { rule.getParentGroupFor(UsageInfo2UsageAdapter(it.element), emptyArray())?.getPresentableGroupText() }.eachCount())
  }
}
