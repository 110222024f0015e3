/*
 * Lists two Go environment variable names; getName returns the constant's own name.
 */
package com.selradex.vgo.configuration

enum class VgoEnvironmentVariable {
  GOPROXY,
  GOTOOLCHAIN;

  fun getName(): String = name
}
