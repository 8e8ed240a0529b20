package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAbstractLabel
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JComponent

object BeComponents {
    /** A new text component, framed like a button unless [withoutBorder]. */
    fun getNewSCCInstance(withoutBorder: Boolean): SimpleColoredComponent = SimpleColoredComponent().apply {
        border = if (withoutBorder) JBUI.Borders.empty() else BorderFactory.createEtchedBorder()
    }
}

/** A click on [component] clicks this button, while it is enabled. */
fun BeButton.addMouseListener(component: JComponent) = component.addMouseListener(object : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
        if (enabled.value) action.click.fire()
    }
})

fun getLabelText(content: BeAbstractLabel): String = content.text.valueOrNull ?: ""

/** The key code of the character at the label's shortcut index, or 0 without one. */
fun getLabelShortcut(content: BeAbstractLabel): Int {
    val char = getLabelText(content).getOrNull(content.shortcutIndex.value) ?: return 0
    return KeyEvent.getExtendedKeyCodeForChar(char.code)
}
