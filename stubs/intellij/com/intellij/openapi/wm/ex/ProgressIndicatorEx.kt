// Stands in for the IntelliJ Platform API: a progress indicator of the IDE's own.
package com.intellij.openapi.wm.ex

interface ProgressIndicatorEx : com.intellij.openapi.progress.ProgressIndicator
