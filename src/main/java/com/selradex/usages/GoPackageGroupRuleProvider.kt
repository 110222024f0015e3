/*
 * Supplies the project's Go package grouping rule for usage views, only in detached mode.
 */
package com.selradex.usages

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.usages.impl.PackageGroupRuleProvider
import com.intellij.usages.rules.UsageGroupingRule

class GoPackageGroupRuleProvider : PackageGroupRuleProvider {

  override fun getUsageGroupingRule(project: Project, isDetachedMode: Boolean): UsageGroupingRule? {
    // Outside detached mode no rule is supplied and the service is never fetched.
    if (!isDetachedMode) return null
    return project.service<GoPackageGroupingRule>()
  }

}
