/*
 * Treats a file as a Go test when its name ends with _test.go.
 */
package com.selradex.execution.testing

import com.intellij.openapi.vfs.*

object GoTestFinder {
  fun isTestFile(file: VirtualFile) = file.name.endsWith("_test.go")
}
