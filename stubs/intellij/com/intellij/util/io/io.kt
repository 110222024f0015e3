// Platform API stand-in.
package com.intellij.util.io

import java.nio.file.*

fun Path.createParentDirectories(): Path = apply { parent?.let { Files.createDirectories(it) } }
