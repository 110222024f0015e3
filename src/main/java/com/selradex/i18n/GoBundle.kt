/*
 * Looks up messages.GoBundle keys, loading the bundle lazily once, and fills MessageFormat
 * placeholders from params.
 */
package com.selradex.i18n

import java.text.*
import java.util.*

object GoBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.GoBundle") }

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
