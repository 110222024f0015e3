package com.selradex.vgo.configuration

/**
 * Go environment variables that the plug-in reads by name.
 */
enum class VgoEnvironmentVariable {
  GOPROXY,
  GOTOOLCHAIN;

  fun getName(): String = name
}
