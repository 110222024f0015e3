/*
 * Application-wide cache of detected Go SDKs. reloadSdks rebuilds the cache from suggested homes,
 * keeping only valid SDKs with duplicate home URLs removed, then passes the new list to the
 * callback.
 */
package com.selradex.sdk.combobox

import com.selradex.sdk.*
import com.intellij.openapi.components.*
import com.intellij.openapi.project.*

@Service
class GoSdkList {
  @Volatile
  var sdks: List<GoSdk> = emptyList()
    private set

  fun reloadSdks(project: Project?, callback: (List<GoSdk>) -> Unit) {
    sdks = GoSdkPathDiscoverer.suggestSdkHomes().map { GoSdk.fromHomePath(it.toString(), false) }.filter { it.isValid }.distinct().toList()
    callback(sdks)
  }

  companion object {
    fun getInstance(): GoSdkList = service()
  }
}
