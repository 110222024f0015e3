// Platform API stand-in.
package com.intellij.codeInsight.codeVision

interface CodeVisionRelativeOrdering
