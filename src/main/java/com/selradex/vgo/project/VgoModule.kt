package com.selradex.vgo.project

import com.intellij.openapi.vfs.VirtualFile

/**
 * A Go module: its import path, its root (the folder of its go.mod) and the Go version it asks for.
 */
abstract class VgoModule(val importPath: String, val root: VirtualFile, val goVersion: String?)

class VgoStandaloneModule(importPath: String, root: VirtualFile, goVersion: String?) : VgoModule(importPath, root, goVersion)
