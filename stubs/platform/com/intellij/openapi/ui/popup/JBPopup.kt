// Stand-in for the IDE platform's list popups (stubs/, not the real platform): a Swing popup that holds the list.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.Popup
import javax.swing.PopupFactory

class LightweightWindowEvent(val popup: JBPopup)

interface JBPopupListener {
    fun onClosed(event: LightweightWindowEvent) {}
}

class JBPopup internal constructor(private val content: JComponent, private val cancelCallback: () -> Boolean, private val listeners: List<JBPopupListener>) {
    private var shown: Popup? = null

    fun show(point: RelativePoint) {
        val screenPoint = point.screenPoint
        shown = PopupFactory.getSharedInstance().getPopup(point.component, content, screenPoint.x, screenPoint.y).also { it.show() }
    }

    fun cancel() {
        if (cancelCallback()) close()
    }

    internal fun close() {
        val popup = shown ?: return
        shown = null
        popup.hide()
        listeners.forEach { it.onClosed(LightweightWindowEvent(this)) }
    }
}

class PopupChooserBuilder<T>(private val list: JList<T>) {
    private var itemChosen: () -> Unit = {}
    private var cancelCallback: () -> Boolean = { true }
    private val listeners = ArrayList<JBPopupListener>()
    private var minSize = Dimension(-1, -1)

    fun setItemChoosenCallback(callback: () -> Unit) = apply { itemChosen = callback }
    fun setCancelCallback(callback: () -> Boolean) = apply { cancelCallback = callback }
    fun addListener(listener: JBPopupListener) = apply { listeners.add(listener) }
    fun setMinSize(size: Dimension) = apply { minSize = size }

    /** A click on an item of the list calls the chosen-item callback and closes the popup. */
    fun createPopup(): JBPopup {
        val pane = JScrollPane(list)
        pane.preferredSize = Dimension(maxOf(pane.preferredSize.width, minSize.width), maxOf(pane.preferredSize.height, minSize.height))
        val popup = JBPopup(pane, cancelCallback, listeners)
        list.addMouseListener(object : MouseAdapter() {
            // Only a mouse release chooses an item here. The platform's chooser popup also chooses
            // on Enter and cancels on Escape, which this popup does not do.
            override fun mouseReleased(e: MouseEvent) {
                if (list.selectedIndex < 0) return
                itemChosen()
                popup.close()
            }
        })
        return popup
    }
}

class JBPopupFactory private constructor() {
    fun <T> createListPopupBuilder(list: JList<T>) = PopupChooserBuilder(list)

    companion object {
        private val instance = JBPopupFactory()
        fun getInstance() = instance
    }
}
