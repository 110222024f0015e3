// Platform API stand-in.
package com.intellij.microservices.http

import com.intellij.openapi.util.*
import com.intellij.psi.*

class HttpMethodReference(element: PsiElement, range: TextRange) : PsiReferenceBase<PsiElement>(element, range)
