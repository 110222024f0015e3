// Platform API stand-in.
package com.intellij.usages

import com.intellij.psi.*

interface Usage

interface UsageTarget

/**
 * Wraps an element, not a UsageInfo.
 */
class UsageInfo2UsageAdapter(val element: PsiElement) : Usage

interface UsageGroup {
  fun getPresentableGroupText(): String
}
