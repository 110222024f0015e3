// Stands in for the IntelliJ Platform API.
package com.intellij.codeInsight.codeVision

interface CodeVisionRelativeOrdering
