// Stand-in for the IDE platform's toolbar action button (stubs/, not the real platform).
package com.intellij.openapi.actionSystem.impl

import javax.swing.JComponent

open class ActionButton : JComponent()
