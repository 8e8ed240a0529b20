/*
 * Holds the active tool windows as a viewable list of controls.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.ViewableList

class UIAutomationInteractionModel {
    val activeToolWindows = ViewableList<BeControl>()
}
