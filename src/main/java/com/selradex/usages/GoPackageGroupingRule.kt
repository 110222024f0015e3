/*
 * Groups usages in the usage view by the import path, computed without vendoring, of the package
 * that contains each Go file. Usages outside Go files, or whose package has no import path, are
 * left ungrouped.
 */
package com.selradex.usages

import com.selradex.psi.*
import com.selradex.psi.impl.*
import com.intellij.openapi.components.*
import com.intellij.usages.*
import com.intellij.usages.rules.*

@Service(Service.Level.PROJECT)
class GoPackageGroupingRule : UsageGroupingRule {
  override fun getParentGroupFor(usage: Usage, targets: Array<UsageTarget>): UsageGroup? {
    val file = (usage as? UsageInfo2UsageAdapter)?.element?.containingFile as? GoFile
    val path = file?.let(GoPackage::of)?.getImportPath(false) ?: return null
    return object : UsageGroup {
      override fun getPresentableGroupText() = path
    }
  }
}
