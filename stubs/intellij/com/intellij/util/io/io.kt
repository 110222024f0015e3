// Stands in for the IntelliJ Platform API.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

fun Path.createParentDirectories(): Path = apply { parent?.let { Files.createDirectories(it) } }
