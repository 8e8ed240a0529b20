package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.KeyEvent
import java.util.EnumSet
import javax.swing.JFrame
import javax.swing.JLayeredPane
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class BeHintViewBuilderTest {
    private val content = JPanel(null)
    /**
     * JFrame cannot be created in a headless environment. Making it visible gives the layered pane
     * real coordinates for convertPoint.
     */
    private val frame = JFrame().apply { contentPane = content; setSize(400, 300); isVisible = true }
    private val editor = Editor(content).apply { caretModel.logicalPosition = LogicalPosition(3, 0) }
    private val lifetime = LifetimeDefinition()

    @AfterTest
    fun dispose() {
        lifetime.terminate()
        frame.dispose()
    }

    /**
     * Only components in POPUP_LAYER count as shown hints.
     */
    private fun hintsShown() = frame.layeredPane.getComponentsInLayer(JLayeredPane.POPUP_LAYER).toList()

    private fun show(position: BePosition?, flags: EnumSet<BeHintDisplayFlags> = EnumSet.noneOf(BeHintDisplayFlags::class.java), onHidden: () -> Unit = {}): BeHint {
        val hint = BeHint(BeLabel("hint text"), BeHintComponentContext(position, flags, 0))
        // Every call builds a new view builder on the shared lifetime, so terminating it in
        // dispose ends every hint still shown.
        BeHintViewBuilder(hint, lifetime, editor, object : Project {}).setOnHintHiddenCallback(onHidden).show()
        return hint
    }

    @Test
    fun `a hint shows its content until the model hides it`() {
        var hiddenCalls = 0
        val hint = show(BePosition.BOTTOM, onHidden = { hiddenCalls++ })
        val shown = hintsShown().single() as SimpleColoredComponent
        assertEquals("hint text", shown.text)
        hint.onHidden.fire()
        // Firing onHidden twice must still call the hidden callback only once.
        hint.onHidden.fire()
        assertEquals(emptyList(), hintsShown())
        assertEquals(1, hiddenCalls)
    }

    @Test
    fun `a hint with the escape flag hides on Escape, and one without it stays`() {
        // Calling the listeners directly instead of going through the event queue works without
        // keyboard focus.
        fun press(keyCode: Int) = content.keyListeners.forEach { it.keyPressed(KeyEvent(content, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED)) }
        // This hint has no HideByEscape flag, so Escape leaves it shown.
        show(BePosition.TOP, EnumSet.of(BeHintDisplayFlags.HideByCaretMove, BeHintDisplayFlags.DontConsumeEscape))
        press(KeyEvent.VK_ESCAPE)
        assertEquals(1, hintsShown().size)
        show(BePosition.TOP, EnumSet.of(BeHintDisplayFlags.HideByEscape))
        // A key other than Escape hides neither hint.
        press(KeyEvent.VK_A)
        assertEquals(2, hintsShown().size)
        // Escape removes only the hint that has HideByEscape and leaves the first one.
        press(KeyEvent.VK_ESCAPE)
        assertEquals(1, hintsShown().size)
    }

    @Test
    fun `a hint goes under, above, beside the caret line, and above without a position`() {
        val lineHeight = content.getFontMetrics(content.font).height
        // This is the top of the caret line in layered-pane coordinates. For example, with
        // 16-pixel lines it starts at y = 48 in the content and is then shifted by the content's
        // offset in the frame.
        val caretY = SwingUtilities.convertPoint(content, 0, 3 * lineHeight, frame.layeredPane).y
        // Each call hides its hint right away, so single() sees one hint at a time.
        fun bounds(position: BePosition?) = show(position).let { hint -> hintsShown().single().bounds.also { hint.onHidden.fire() } }
        // UNDER puts the hint's top one line height below the top of the caret line.
        assertEquals(caretY + lineHeight, bounds(BePosition.BOTTOM).y)
        val above = bounds(BePosition.TOP)
        // TOP puts the whole hint above the caret line.
        assertTrue(above.y < caretY && above.y + above.height < caretY + lineHeight)
        // A null position is expected to place the hint exactly where TOP does.
        assertEquals(above, bounds(null))
        assertTrue(bounds(BePosition.RIGHT).x > bounds(BePosition.LEFT).x)
    }
}
