/*
 * Checks that the one registered check-in handler flags a commit whose Go file gofmt rejects and
 * passes a well-formed one.
 */
package com.selradex.actions.tool

import com.selradex.*
import com.intellij.openapi.vcs.checkin.*
import kotlinx.coroutines.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GoFmtCheckinFactoryTest {
  @Test
  fun `committing a file gofmt rejects reports the problem, a well-formed one passes`() {
    val project = testProject("ok/ok.go" to "package ok\n", "bad/bad.go" to "package bad\n\nfunc {\n")
    // single() fails the test unless exactly one factory is registered.
    val check = CheckinHandlerFactory.EP_NAME.extensionList.single().createHandler(CheckinProjectPanel(project), CommitContext()) as CommitCheck
    fun problem(path: String) = runBlocking { check.runCheck(CommitInfo(listOf(project.psi(path).virtualFile))) }?.text
    // A passing check yields a null problem, hence null for ok.go.
    assertEquals(listOf(null, "gofmt failed on the Go files being committed"), listOf(problem("ok/ok.go"), problem("bad/bad.go")))
  }
}
