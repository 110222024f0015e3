// Stands in for the IntelliJ Platform API.
package com.intellij.openapi.wm.ex

interface ProgressIndicatorEx : com.intellij.openapi.progress.ProgressIndicator
