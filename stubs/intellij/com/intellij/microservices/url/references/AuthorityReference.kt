// Platform API stand-in.
package com.intellij.microservices.url.references

import com.intellij.openapi.util.*
import com.intellij.psi.*

class AuthorityReference(val authority: String, element: PsiElement, range: TextRange) : PsiReferenceBase<PsiElement>(element, range)
