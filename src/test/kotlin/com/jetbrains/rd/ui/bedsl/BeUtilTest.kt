/*
 * Checks the ids that BeUtil gives to controls and Swing components, the event log's filtering by
 * owner, and the lookup of a Swing component from a composite id. All tests share one grid that
 * holds a label and a button. The parent itself gets a plain UIElementId of its class name, and a
 * control outside the parent gets no id. The lookup needs two things: the tool window registered
 * with the ToolWindowManager of the project, and a grid with that control id listed among the
 * model's active tool windows.
 */
package com.jetbrains.rd.ui.bedsl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeData
import com.jetbrains.ide.model.uiautomation.BeEvent
import com.jetbrains.ide.model.uiautomation.BeEventLog
import com.jetbrains.ide.model.uiautomation.BeEventSource
import com.jetbrains.ide.model.uiautomation.BeEventType
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.rd.ide.model.CompositeUIElementId
import com.jetbrains.rd.ide.model.ToolWindowComponentId
import com.jetbrains.rd.ide.model.ToolWindowModel
import com.jetbrains.rd.ide.model.UIElementId
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.getHierarchyId
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.setHierarchyId
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.tryGetControl
import com.jetbrains.rd.ui.bindable.EventLogHolder
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame

class BeUtilTest {
    /**
     * This label is a child of the grid, and in the last test it is also the control that the id
     * lookup must reach.
     */
    private val label = BeLabel("name")
    private val button = BeButton(BeLabel("ok"))
    private val grid = BeGrid().addElement(label).addElement(button)

    @Test
    fun `hierarchy ids name the control itself, a control under the parent, and no stranger`() {
        assertEquals(UIElementId("BeGrid"), grid.getHierarchyId(grid))
        assertEquals(CompositeUIElementId(null, listOf(UIElementId("BeLabel"), UIElementId("BeButton"))), button.getHierarchyId(grid))
        // A text box never added to the grid has no id under it.
        assertNull(BeTextBox().getHierarchyId(grid))
    }

    @Test
    fun `setHierarchyId appends the control to the parent's id`() {
        val component = JPanel()
        // With no parent id, the result is the control's own UIElementId.
        assertEquals(UIElementId("BeLabel"), component.setHierarchyId(null, label))
        // A plain parent id becomes the first entry of a composite that has no owner.
        assertEquals(CompositeUIElementId(null, listOf(UIElementId("BeGrid"), UIElementId("BeLabel"))), component.setHierarchyId(UIElementId("BeGrid"), label))
        val owner = ToolWindowComponentId("tool")
        // A ToolWindowComponentId parent becomes the owner of the composite rather than one of its
        // entries.
        assertEquals(CompositeUIElementId(owner, listOf(UIElementId("BeLabel"))), component.setHierarchyId(owner, label))
        // A composite parent keeps its owner and gets the control's name appended to its entries.
        assertEquals(CompositeUIElementId(owner, listOf(UIElementId("BeLabel"), UIElementId("BeButton"))),
            component.setHierarchyId(CompositeUIElementId(owner, listOf(UIElementId("BeLabel"))), button))
    }

    @Test
    fun `the event log gets events of controls under its owner only`() {
        val log = BeEventLog()
        val holder = EventLogHolder(log, logOwner = grid, source = BeEventSource.User)
        holder.addEvent(BeEventType.Click, button, BeData("1"))
        // The text box is not under the grid, so this event is dropped. Only the button's click
        // reaches the log, carrying the button's id under the grid and the holder's source.
        holder.addEvent(BeEventType.Click, BeTextBox(), BeData("2"))
        assertEquals(listOf(BeEvent(BeEventType.Click, button.getHierarchyId(grid)!!, BeEventSource.User, BeData("1"))), log.events.toList())
    }

    @Test
    fun `tryGetControl finds the component of a control in a known tool window`() {
        // Project declares no members, so an empty object is enough. ToolWindowManager keeps one
        // instance per project object, so registration and lookup share it.
        val project = object : Project {}
        val model = UIAutomationInteractionModel()
        val toolWindowModel = ToolWindowModel()
        val id = CompositeUIElementId(ToolWindowComponentId("tool"), listOf(UIElementId("7")))
        val root = JPanel()
        // target holds the label in a client property, and the label's uniqueId is set to 7,
        // matching the entry "7" in id.
        val target = JLabel().apply { putClientProperty("", listOf(label)) }
        // target sits one panel below the root of the tool window, so the lookup has to search
        // below the root.
        root.add(JPanel().apply { add(target) })
        label.uniqueId.set(7)
        ToolWindowManager.getInstance(project).registerToolWindow("tool", root)
        // The tool window is registered, but the model lists no active tool window with control id
        // "tool", so the lookup gives null.
        assertNull(id.tryGetControl(project, model, toolWindowModel))

        // Listing the grid with controlId "tool" among the active tool windows is what lets the
        // same lookup succeed.
        model.activeToolWindows.add(grid.apply { controlId.set("tool") })
        assertSame(target, id.tryGetControl(project, model, toolWindowModel))
        // A plain UIElementId with no tool-window owner finds nothing.
        assertNull(UIElementId("7").tryGetControl(project, model, toolWindowModel))
    }
}
