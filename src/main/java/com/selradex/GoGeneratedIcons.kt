/*
 * Exposes one Go icon, an ImageIcon created without image data.
 */
package com.selradex

import javax.swing.*

object GoGeneratedIcons {
  val GO: Icon = ImageIcon()
}
