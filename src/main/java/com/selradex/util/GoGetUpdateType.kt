/*
 * Maps each update mode to the flag passed to go get.
 */
package com.selradex.util

enum class GoGetUpdateType(val cliArgument: String) {
  TO_LATEST("-u"), TO_LATEST_PATCH("-u=patch")
}
