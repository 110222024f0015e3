// Platform API stand-in.
package com.intellij.usages.rules

import com.intellij.usages.*

interface UsageGroupingRule {
  fun getParentGroupFor(usage: Usage, targets: Array<UsageTarget>): UsageGroup?
}
