// Stand-in for the IDE platform's lightweight hints and plain components (stubs/, not the real platform).
package com.intellij.ui

import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.EventListener
import java.util.EventObject
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JLayeredPane
import javax.swing.SwingUtilities

interface HintListener : EventListener {
    fun hintHidden(event: EventObject)
}

/** Shows [component] in the layered pane of a window until [hide]. */
open class LightweightHint(val component: JComponent) {
    private val listeners = ArrayList<HintListener>()
    private var layeredPane: JLayeredPane? = null

    val isVisible: Boolean get() = layeredPane != null

    fun show(owner: JComponent, x: Int, y: Int) {
        val pane = checkNotNull(owner.rootPane) { "the owner of a hint has to be in a window" }.layeredPane
        component.size = component.preferredSize
        component.location = SwingUtilities.convertPoint(owner, x, y, pane)
        pane.setLayer(component, JLayeredPane.POPUP_LAYER)
        pane.add(component)
        pane.repaint()
        layeredPane = pane
    }

    fun hide() {
        val pane = layeredPane ?: return
        layeredPane = null
        pane.remove(component)
        pane.repaint()
        listeners.toList().forEach { it.hintHidden(EventObject(this)) }
    }

    fun addHintListener(listener: HintListener) = listeners.add(listener)
    fun removeHintListener(listener: HintListener) = listeners.remove(listener)
}

/** A label built from appended text fragments. */
open class SimpleColoredComponent : JLabel() {
    /**
     * Unlike the platform class, which extends JComponent and keeps each fragment with its own
     * text attributes, this stub is a JLabel that joins all fragments into one plain text string.
     */
    fun append(fragment: String) {
        text += fragment
    }

    fun clear() {
        text = ""
        icon = null
    }
}

abstract class DoubleClickListener : MouseAdapter() {
    protected abstract fun onDoubleClick(event: MouseEvent): Boolean

    fun installOn(component: Component) = component.addMouseListener(this)

    override fun mouseClicked(e: MouseEvent) {
        if (SwingUtilities.isLeftMouseButton(e) && e.clickCount == 2 && onDoubleClick(e)) e.consume()
    }
}
