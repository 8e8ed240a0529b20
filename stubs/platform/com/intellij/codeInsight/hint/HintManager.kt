// Stand-in for the IDE platform's hint manager (stubs/, not the real platform): shows a hint in the editor's window.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import java.awt.Color
import java.awt.Point
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.util.EventObject
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.Timer
import javax.swing.UIManager

abstract class HintManager {
    companion object {
        const val ABOVE: Short = 1
        const val UNDER: Short = 2
        const val LEFT: Short = 3
        const val RIGHT: Short = 4

        const val HIDE_BY_ANY_KEY = 0x1
        const val HIDE_BY_TEXT_CHANGE = 0x2
        const val HIDE_BY_OTHER_HINT = 0x4
        const val HIDE_BY_SCROLLING = 0x8
        const val HIDE_IF_OUT_OF_EDITOR = 0x10
        const val UPDATE_BY_SCROLLING = 0x20
        const val HIDE_BY_LOOKUP_ITEM_CHANGE = 0x40
        const val HIDE_BY_MOUSEOVER = 0x80
        const val HIDE_BY_ESCAPE = 0x100
        const val DONT_CONSUME_ESCAPE = 0x200
        const val HIDE_BY_CARET_MOVE = 0x400
    }
}

/** How a hint looks. */
class HintHint(val component: JComponent, val point: Point) {
    var showImmediately = false
        private set
    var textBg: Color? = null
        private set
    var borderColor: Color? = null
        private set

    fun setShowImmediately(value: Boolean) = apply { showImmediately = value }
    fun setTextBg(color: Color) = apply { textBg = color }
    fun setBorderColor(color: Color) = apply { borderColor = color }
}

class HintManagerImpl private constructor() : HintManager() {
    /**
     * Shows [hint] at [point] of the editor's component; a positive [timeout] hides it after that many milliseconds,
     * and a key pressed in the editor hides it under HIDE_BY_ANY_KEY, or under HIDE_BY_ESCAPE when it is Escape.
     */
    fun showEditorHint(hint: LightweightHint, editor: Editor, point: Point, flags: Int, timeout: Int, reviveOnEditorChange: Boolean, hintHint: HintHint) {
        hintHint.textBg?.let { hint.component.background = it }
        hintHint.borderColor?.let { hint.component.border = BorderFactory.createLineBorder(it) }
        hint.show(editor.contentComponent, point.x, point.y)
        if (timeout > 0) Timer(timeout) { hint.hide() }.apply { isRepeats = false }.start()
        val keys = object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                // Only HIDE_BY_ANY_KEY and HIDE_BY_ESCAPE are read here, and Escape is never
                // consumed. Other flags such as HIDE_BY_CARET_MOVE, HIDE_BY_SCROLLING and
                // DONT_CONSUME_ESCAPE, as well as reviveOnEditorChange, have no effect here,
                // whereas the platform's hint manager acts on them.
                if (flags and HIDE_BY_ANY_KEY != 0 || flags and HIDE_BY_ESCAPE != 0 && e.keyCode == KeyEvent.VK_ESCAPE) hint.hide()
            }
        }
        editor.contentComponent.addKeyListener(keys)
        hint.addHintListener(object : HintListener {
            override fun hintHidden(event: EventObject) = editor.contentComponent.removeKeyListener(keys)
        })
    }

    companion object {
        private val instance = HintManagerImpl()
        fun getInstanceImpl() = instance

        /** The point of [hint] beside the character at [position], on the side [constraint] names. */
        fun getHintPosition(hint: LightweightHint, editor: Editor, position: LogicalPosition, constraint: Short): Point {
            val metrics = editor.contentComponent.getFontMetrics(editor.contentComponent.font)
            // The position is the column times the width of 'm' and the line times the font
            // height, with no scrolling or screen bounds applied, unlike the platform, which maps
            // it through the editor's own layout.
            val x = position.column * metrics.charWidth('m')
            val y = position.line * metrics.height
            val size = hint.component.preferredSize
            return when (constraint) {
                ABOVE -> Point(x, y - size.height)
                UNDER -> Point(x, y + metrics.height)
                LEFT -> Point(x - size.width, y)
                else -> Point(x + metrics.charWidth('m'), y)
            }
        }

        fun createHintHint(editor: Editor, point: Point, hint: LightweightHint, constraint: Short) = HintHint(editor.contentComponent, point)
    }
}

object HintUtil {
    open class HintLabel : JPanel()

    fun getHintBorderColor(): Color = UIManager.getColor("ToolTip.foreground") ?: Color.GRAY
    fun getInformationColor(): Color = UIManager.getColor("ToolTip.background") ?: Color.WHITE
}
