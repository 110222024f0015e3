// Platform API stand-in.
package com.intellij.navigation

interface ItemPresentation {
  val presentableText: String?
  val locationString: String?
}
