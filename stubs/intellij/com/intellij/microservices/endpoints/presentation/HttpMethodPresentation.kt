// Platform API stand-in.
package com.intellij.microservices.endpoints.presentation

import com.intellij.navigation.*
import javax.swing.*

class HttpMethodPresentation(url: String?, httpMethod: String?, definitionSource: String?, icon: Icon?, endpointLocation: String?) : ItemPresentation {
  override val presentableText = url
  // The HTTP method fills locationString here, and definitionSource, icon and endpointLocation are
  // ignored.
  override val locationString = httpMethod
}
