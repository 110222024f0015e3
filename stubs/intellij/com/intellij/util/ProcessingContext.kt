// Stands in for the IntelliJ Platform API.
package com.intellij.util

class ProcessingContext
