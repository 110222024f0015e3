// Platform API stand-in.
package com.intellij.usages.impl

import com.intellij.openapi.extensions.*
import com.intellij.openapi.project.*
import com.intellij.usages.rules.*

interface PackageGroupRuleProvider {
  fun getUsageGroupingRule(project: Project, isDetachedMode: Boolean): UsageGroupingRule?

  companion object {
    val EP_NAME = ExtensionPointName<PackageGroupRuleProvider>("com.intellij.packageGroupRuleProvider")
  }
}
