package com.selradex.sdk

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class GoSdkService {
  @Volatile
  private var sdk = GoSdk.NULL

  fun getSdk(module: Module?): GoSdk = sdk

  fun setSdk(sdk: GoSdk) {
    this.sdk = sdk
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): GoSdkService = project.service()
  }
}
