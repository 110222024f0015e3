// Platform API stand-in.
package com.intellij.ide

enum class Region { NOT_SET, CHINA }

object RegionSettings {
  fun getRegion(): Region = Region.NOT_SET
}
