// Stand-in for the IDE platform's UI utilities (stubs/, not the real platform): plain Swing underneath.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.event.MouseEvent
import javax.swing.AbstractCellEditor
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import javax.swing.table.TableCellEditor

class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right) {
    constructor(offset: Int) : this(offset, offset, offset, offset)
}

object JBUI {
    object Borders {
        fun empty(): Border = JBEmptyBorder(0)
    }

    object CurrentTheme {
        object Label {
            fun disabledForeground(selected: Boolean): Color {
                val color = UIManager.getColor("Label.disabledForeground") ?: Color.GRAY
                return if (selected) color.brighter() else color
            }
        }
    }
}

/** The text a component shows while it has nothing else to show. */
class StatusText {
    var text = ""
}

object UIUtil {
    fun isSelectionButtonDown(e: MouseEvent): Boolean = SwingUtilities.isLeftMouseButton(e)

    /** [root] and all the components under it, depth first. */
    fun uiTraverser(root: Component?): Sequence<Component> = sequence {
        if (root == null) return@sequence
        yield(root)
        (root as? Container)?.components?.forEach { yieldAll(uiTraverser(it)) }
    }

    fun <T> findComponentsOfType(parent: JComponent?, cls: Class<T>): List<T> = uiTraverser(parent).drop(1).filterIsInstance(cls).toList()

    fun <T> findComponentOfType(parent: JComponent?, cls: Class<T>): T? = findComponentsOfType(parent, cls).firstOrNull()
}

abstract class AbstractTableCellEditor : AbstractCellEditor(), TableCellEditor

abstract class JBScalableIcon : Icon
