// Platform API stand-in.
package com.intellij.ide.actionsOnSave

class ActionsOnSaveConfigurable
