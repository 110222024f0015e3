/*
 * Holds one code style flag, whether reformatting also runs go fmt; on by default.
 */
package com.selradex.formatter.settings

class GoCodeStyleSettings {
  var RUN_GO_FMT_ON_REFORMAT = true
}
