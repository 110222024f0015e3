/*
 * Checks implementation hints on Go interfaces: each test writes shapes.go into a fresh project,
 * collects the code vision hints and compares them as "name: text".
 */
package com.selradex.codeInsight

import com.selradex.*
import com.selradex.sdk.*
import com.intellij.codeInsight.hints.codeVision.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GoInheritorsCodeVisionProviderTest {
  private fun hints(text: String): List<String> {
    val project = testProject("shapes.go" to "package shapes\n\n$text").also { GoSdkService.getInstance(it).setSdk(GoSdk.NULL) }
    // The name is the element text cut at the first '(' and then at the first space: "Area()
    // float64" gives Area, "Shape interface { Scale(...) }" gives Shape, and a whole type
    // declaration gives type.
    return CodeVisionProviderBase.hints(project.psi("shapes.go")).map { (_, element, info) -> "${element.text.trim().substringBefore('(').substringBefore(' ')}: ${info.text}" }
  }

  /**
   * Square has both methods by pointer receiver, Circle gets Area promoted from the embedded base
   * and defines its own Scale, Line has only Area, and base itself has Area.
   */
  private val types = """
    |type Square struct{}
    |func (s *Square) Area() float64 { return 0 }
    |func (s *Square) Scale(by float64) {}
    |type base struct{}
    |func (base) Area() float64 { return 0 }
    |type Circle struct { base }
    |func (Circle) Scale(by float64) {}
    |type Line struct{}
    |func (Line) Area() float64 { return 0 }
    |""".trimMargin()

  @Test
  fun `types with all methods, by pointer receiver or promoted from an embedded struct, count on the interface and its methods`() {
    // Shape needs both Area and Scale, which only Square and Circle have, so the interface and
    // each of its methods show two.
    assertEquals(listOf("type: 2 implementations", "Area: 2 implementations", "Scale: 2 implementations"),
      hints("type Shape interface {\n\tArea() float64\n\tScale(by float64)\n}\n$types"))
  }

  @Test
  fun `each interface of a group has its hint, none without implementations, and other signatures do not implement`() {
    // Shape wants only Scale(float64), which Square and Circle have. Unused matches nothing, and
    // Other's Area() lacks the float64 result, so neither gets a hint. Area matches Square, base,
    // Circle and Line: four.
    assertEquals(listOf("Shape: 2 implementations", "Area: 4 implementations"),
      hints("type (\n\tShape interface { Scale(float64) }\n\tUnused interface { Missing() }\n\tOther interface { Area() }\n\tArea interface { Area() float64 }\n)\n$types"))
  }
}
