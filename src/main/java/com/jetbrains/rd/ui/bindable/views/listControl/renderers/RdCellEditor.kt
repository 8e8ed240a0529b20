/*
 * Supplies Swing editing components for table cells and tree cells by rendering a BeControl
 * through a fresh BeControlsRenderer on each request. Table cells take the control from the cell
 * value; tree cells take the first column element of the node's grid user object. For trees,
 * isCellEditable re-renders the row under a mouse event and hit-tests the click. Editing is
 * allowed only when the clicked component, or an ancestor up to the tree, has the client property
 * "editable" set to true.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.intellij.util.ui.AbstractTableCellEditor
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.treeGridUserObject
import com.jetbrains.rd.ui.bindable.views.listControl.utils.getDeepestRendererComponentByEvent
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import java.awt.Component
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.util.EventObject
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellEditor

class RdCellEditor(private val project: Project,
                    private val tree: JTree?,
                    private val columnAlignments: List<BeAlignment>,
                    private val backgroundIsVisible: Boolean = false,
                    private val applyHighlighting: Boolean = false) : AbstractTableCellEditor(), TreeCellEditor {

    val logger: Logger = Logger.getInstance(RdCellEditor::class.java)

    override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
        val renderer = BeControlsRenderer(project, backgroundIsVisible)
        // A null or non-BeControl value is edited as an empty spacer.
        val controlElement = value as? BeControl ?: BeSpacer()
        // columnAlignments needs an entry for every column index, or this throws
        // IndexOutOfBoundsException.
        return renderer.reset(controlElement, RdCellSettings(true, true, true, true, applyHighlighting),
                table,
                columnAlignments[column])
                .apply {
                    // Enter and Escape both call stopCellEditing, so Escape does not cancel; with
                    // no table or no active editor the key does nothing.
                    registerKeyboardAction({ table?.cellEditor?.stopCellEditing() ?: return@registerKeyboardAction }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    registerKeyboardAction({ table?.cellEditor?.stopCellEditing() ?: return@registerKeyboardAction }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                }
    }

    override fun getTreeCellEditorComponent(tree: JTree?, value: Any?, isSelected: Boolean, isExpanded: Boolean, isLeaf: Boolean, row: Int): Component {
        hackTreeForEditors(tree)

        // The value must be a DefaultMutableTreeNode, or the cast throws ClassCastException.
        val treeNode = (value as DefaultMutableTreeNode).treeGridUserObject()

        // A tree cell always shows the element of column 0 with the first alignment.
        return BeControlsRenderer(project, backgroundIsVisible, tree).reset(treeNode.line.columnElements[0],
                RdCellSettings(true, true, true, true, applyHighlighting),
                tree,
                columnAlignments[0])
    }

    override fun isCellEditable(e: EventObject?): Boolean {
        if (tree == null) return true

        // Keyboard and programmatic edit requests skip hit-testing and are always allowed.
        if (e !is MouseEvent) return true

        val nearestPath = tree.getClosestPathForLocation(e.x, e.y)
        // A click below the last row, or an empty tree, has no path bounds and is refused.
        val pathBounds = tree.getPathBounds(nearestPath) ?: return false
        val row = tree.getRowForPath(nearestPath)

        // This component is built only to locate the clicked child.
        val renderer = getTreeCellEditorComponent(tree, nearestPath.lastPathComponent, true, false, false, row)

        val activeComponent = getDeepestRendererComponentByEvent(tree, renderer, pathBounds, e) ?: return false

        return checkIsEditable(activeComponent, tree)
    }

    /**
     * A missing or non-Boolean "editable" property counts as false.
     */
    private fun checkIsEditable(activeComponent: JComponent, root: JComponent) =
            pathToRoot(activeComponent, root).filterIsInstance<JComponent>().any {
                it.getClientProperty("editable") as? Boolean
                        ?: false
            }

    // Attaches the tree to its tree table so that editor components get a parent.
    private fun hackTreeForEditors(tree: JTree?) {
        val tableTree = tree as? TreeTableTree ?: return
        val table = tableTree.treeTable ?: return

        // Trees that are not TreeTableTree, or that have no table, are left as they are.
        table.add(tree)
    }

    override fun getCellEditorValue(): Any {
        // Whatever was edited, the editor's value is always the empty string.
        return ""
    }

    override fun stopCellEditing(): Boolean {
        return super.stopCellEditing()
    }

    /**
     * Events from a TreeTableTree leave the selection unchanged; other sources, including a null
     * event, select the cell.
     */
    override fun shouldSelectCell(anEvent: EventObject?) = anEvent?.source !is TreeTableTree
}
