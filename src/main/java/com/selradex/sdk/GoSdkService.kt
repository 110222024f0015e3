/*
 * Holds the project's chosen Go SDK. Until one is set, getSdk falls back to a GOROOT value looked
 * up for the project, then to GoSdk.NULL, and the fallback is not stored.
 */
package com.selradex.sdk

import com.selradex.vgo.*
import com.intellij.openapi.components.*
import com.intellij.openapi.module.*
import com.intellij.openapi.project.*

@Service(Service.Level.PROJECT)
class GoSdkService(private val project: Project) {
  // Volatile, so an SDK set on one thread is seen by readers on other threads.
  @Volatile
  private var sdk: GoSdk? = null

  fun getSdk(module: Module?): GoSdk = sdk ?: getVariableFromEnvironment(project, "GOROOT")?.let { GoSdk.fromHomePath(it, false) } ?: GoSdk.NULL

  fun setSdk(sdk: GoSdk) {
    this.sdk = sdk
  }

  companion object {
    fun getInstance(project: Project): GoSdkService = project.service()
  }
}
