// Platform API stand-in.
package com.intellij.ide.presentation

annotation class Presentation(val typeName: String = "", val icon: String = "")
