/*
 * Chooses table colors from the look and feel for a cell, based on whether it is selected and
 * whether its table has focus.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Color
import javax.swing.UIManager

/** Colors of the cells of a grid, from the look and feel's table colors. */
object BeGridUI {
    fun getBackground(selected: Boolean, focused: Boolean): Color =
        themeColor(selected, focused, "Table.background", "Table.selectionBackground", "Table.selectionInactiveBackground")

    fun getForeground(selected: Boolean, focused: Boolean): Color =
        themeColor(selected, focused, "Table.foreground", "Table.selectionForeground", "Table.selectionInactiveForeground")

    /**
     * Unselected cells use plainKey. Selected, focused cells use selectionKey. Selected, unfocused
     * cells use inactiveKey, falling back to selectionKey when the look and feel defines no such
     * color, since UIManager.getColor returns null for a missing key.
     */
    private fun themeColor(selected: Boolean, focused: Boolean, plainKey: String, selectionKey: String, inactiveKey: String): Color {
        if (!selected) return UIManager.getColor(plainKey)
        return (if (focused) null else UIManager.getColor(inactiveKey)) ?: UIManager.getColor(selectionKey)
    }
}
