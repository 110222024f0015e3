// Platform API stand-in.
package com.intellij.openapi.wm.ex

interface ProgressIndicatorEx : com.intellij.openapi.progress.ProgressIndicator
