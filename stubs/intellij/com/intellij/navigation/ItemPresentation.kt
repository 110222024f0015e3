// Stands in for the IntelliJ Platform API.
package com.intellij.navigation

interface ItemPresentation {
  val presentableText: String?
  val locationString: String?
}
