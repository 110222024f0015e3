// Stands in for the IntelliJ Platform API.
package com.intellij.ide.presentation

annotation class Presentation(val typeName: String = "", val icon: String = "")
