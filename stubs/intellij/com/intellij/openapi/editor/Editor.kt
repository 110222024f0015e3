// Stands in for the IntelliJ Platform API.
package com.intellij.openapi.editor

interface Editor
