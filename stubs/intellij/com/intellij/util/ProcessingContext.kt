// Platform API stand-in.
package com.intellij.util

class ProcessingContext
