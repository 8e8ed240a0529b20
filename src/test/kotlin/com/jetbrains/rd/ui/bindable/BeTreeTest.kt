/*
 * Checks the Swing trees behind BeTreeGrid models. BeTree should follow the view model's progress
 * and empty text for a lifetime and answer data requests. Its tooltip should come from the
 * renderer's component under the mouse. NavigateOnDoubleClickListener should decide from
 * DoubleClickBehavior whether to act, and BeTreeTable should handle selection driven by the mouse.
 * Events are built as MouseEvents and dispatched straight to the component, and sizes are set by
 * hand so that row bounds exist without a window.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.LangDataKeys
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.DoubleClickBehavior
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.BeTreeTable
import com.jetbrains.rd.ui.bindable.views.listControl.NavigateOnDoubleClickListener
import com.jetbrains.rd.ui.bindable.views.listControl.TREE_GRID_CONTROL_ID
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeCellRenderer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class BeTreeTest {
    private val lifetime = LifetimeDefinition()
    private val viewModel = BeTreeGrid().apply { controlId.set("grid") }
    /**
     * This returns a new model on each call: a root with two leaf children. The root is row 0, and
     * once it is expanded the children are rows 1 and 2.
     */
    private fun treeModel() = DefaultTreeModel(DefaultMutableTreeNode("root").apply {
        add(DefaultMutableTreeNode("first"))
        add(DefaultMutableTreeNode("second"))
    })

    /**
     * The count is 0 for a tooltip query and 2 for a double click.
     */
    private fun click(source: Component, x: Int, y: Int, count: Int) =
        MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, count, false, MouseEvent.BUTTON1)

    @Test
    fun `a tree follows the model's progress and empty text, and answers data requests`() {
        val tree = BeTree(lifetime, treeModel(), true, viewModel)
        viewModel.progress.set(true)
        viewModel.emptyText.set("Nothing found")
        assertTrue(tree.isPaintBusy)
        // While the lifetime is alive, the view model's progress and empty text reach the tree at
        // once.
        assertEquals("Nothing found", tree.emptyText.text)
        assertEquals(true, tree.getData(LangDataKeys.NO_NEW_ACTION.name))
        // TREE_GRID_CONTROL_ID is answered with the view model's controlId.
        assertEquals("grid", tree.getData(TREE_GRID_CONTROL_ID))
        assertNull(tree.getData("other"))
        assertEquals(0, tree.insets.left)
        // The third constructor argument decides the left inset: true gives 0 and false gives 4.
        assertEquals(4, BeTree(lifetime, treeModel(), false, viewModel).insets.left)

        lifetime.terminate()
        viewModel.progress.set(false)
        // After termination, setting progress to false no longer reaches the tree, so it stays
        // busy.
        assertTrue(tree.isPaintBusy)
    }

    @Test
    fun `a tree's tooltip is the one of the renderer's component under the mouse`() {
        val tree = BeTree(lifetime, treeModel(), false, viewModel)
        // The panel has no tooltip of its own, so "cell tip" can only come from the label inside
        // it.
        tree.cellRenderer = TreeCellRenderer { _, _, _, _, _, _, _ ->
            JPanel(BorderLayout()).apply { add(JLabel("cell").apply { toolTipText = "cell tip" }) }
        }
        // Without a size, getRowBounds has no layout to report.
        tree.setSize(200, 100)
        val row = tree.getRowBounds(0)
        assertEquals("cell tip", tree.getToolTipText(click(tree, row.x + 2, row.y + 2, 0)))
    }

    @Test
    fun `a double click on a node with children is left to the IDE unless the behavior says to navigate`() {
        val clicked = mutableListOf<DoubleClickBehavior>()
        val tree = BeTree(lifetime, treeModel(), false, viewModel).apply { setSize(200, 100) }
        // One listener is installed for each behavior on the same tree, and each records its
        // behavior when it fires.
        DoubleClickBehavior.values().forEach { behavior -> NavigateOnDoubleClickListener(behavior) { clicked += behavior }.installOn(tree) }
        val row = tree.getRowBounds(0)
        // The point is two pixels inside row 0, the root, which has children.
        val event = click(tree, row.x + 2, row.y + 2, 2)
        tree.dispatchEvent(event)
        // Of all the listeners, only the NAVIGATE one acts on a node with children.
        assertEquals(listOf(DoubleClickBehavior.NAVIGATE), clicked)
        // The listener that acts consumes the event.
        assertTrue(event.isConsumed)
    }

    @Test
    fun `a double click in a tree table finds the node of its row`() {
        var clicks = 0
        val table = BeTreeTable(treeModel()).apply { setSize(200, 100) }
        table.tree.expandRow(0)
        NavigateOnDoubleClickListener(DoubleClickBehavior.DEFAULT_IDE) { clicks++ }.installOn(table)
        // The y coordinate falls in row 1, the first leaf, so the DEFAULT_IDE listener acts.
        table.dispatchEvent(click(table, 5, table.rowHeight + 2, 2))
        // Five row heights down is below the three rows, so no node is found and nothing fires.
        table.dispatchEvent(click(table, 5, table.rowHeight * 5, 2))
        assertEquals(1, clicks)
    }

    @Test
    fun `a tree table's selection follows the mouse once engaged, but not a still mouse`() {
        val table = BeTreeTable(treeModel()).apply { setSize(200, 100) }
        table.tree.expandRow(0)
        val h = table.rowHeight
        fun move(y: Int, screenY: Int = y) = table.dispatchEvent(
            MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, 5, y, 5, screenY, 0, false, MouseEvent.NOBUTTON))
        move(2)
        move(h + 2)
        // The first two moves leave no selection.
        assertEquals(-1, table.selectedRow)
        move(h + 4)
        // The third move, still on row 1, selects that row.
        assertEquals(1, table.selectedRow)
        move(2)
        // Once the selection is engaged, moving back to row 0 selects it.
        assertEquals(0, table.selectedRow)
        table.setRowSelectionInterval(2, 2)
        // The screen y of 2 equals that of the last move, so the mouse has not moved on screen.
        // Row 2 stays selected although y points at row 1.
        move(h + 2, screenY = 2)
        assertEquals(2, table.selectedRow)
        table.setRowSelectionInterval(0, 1)
        move(2 * h + 2)
        // With rows 0 and 1 selected, a move onto row 2 does not select it.
        assertFalse(table.isRowSelected(2))
    }
}
