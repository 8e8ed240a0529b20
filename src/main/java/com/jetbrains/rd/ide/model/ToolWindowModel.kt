/*
 * Maps string keys to wrappers that each hold a tool window's root control.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl

class ToolWindowModel {
    val availableToolWindows = HashMap<String, BeIdeaToolWindow>()
}

class BeIdeaToolWindow(val toolWindow: BeControl)
