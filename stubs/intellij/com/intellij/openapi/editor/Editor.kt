// Platform API stand-in.
package com.intellij.openapi.editor

interface Editor
