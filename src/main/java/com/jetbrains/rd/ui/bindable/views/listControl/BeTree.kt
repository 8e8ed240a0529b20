/*
 * A Swing tree over a DefaultTreeModel that follows a BeTreeGrid view model. Its init picks the
 * border and Enter-key handling by showAsList, and ties the busy indicator and empty text to the
 * view model for the given lifetime. Data requests report NO_NEW_ACTION as true and pass every
 * other id to treeGetData with the view model's control id. A tooltip comes from rendering the
 * hovered row and searching the component under the mouse, or else from the tree's own tooltip.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bindable.views.listControl.utils.getDeepestRendererComponentByEvent
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText

import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent

import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

class BeTree(lifetime: Lifetime, treeModel: DefaultTreeModel, val showAsList: Boolean, private val viewModel: BeTreeGrid) : Tree(treeModel), DataProvider {

    private val logger: Logger = Logger.getInstance(BeTree::class.java)

    init {
        // List mode has no inset, while tree mode gets a 4-pixel left inset.
        if (showAsList) {
            border = JBEmptyBorder(0)
            // Drop the Enter binding from the UI input maps in list mode
            val enterKS = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)
            // The null-safe calls skip the removal when the UI has no input map for that
            // condition.
            SwingUtilities.getUIInputMap(this, JComponent.WHEN_IN_FOCUSED_WINDOW)?.remove(enterKS)
            SwingUtilities.getUIInputMap(this, JComponent.WHEN_FOCUSED)?.remove(enterKS)
        } else {
            border = JBEmptyBorder(0, 4, 0, 0)
        }

        // The busy-painting flag follows the view model's progress value while the lifetime lasts.
        lifetime.bindProgress(viewModel.progress) { paintBusy ->
            isPaintBusy = paintBusy
        }

        emptyText.bindToBeEmptyText(lifetime, viewModel.emptyText)
    }

    public override fun getData(dataId: String): Any? {
        if (LangDataKeys.NO_NEW_ACTION.`is`(dataId)) {
            return true
        }

        return treeGetData(viewModel.controlId.value, dataId, logger)
    }

    override fun shouldShowBusyIconIfNeeded(): Boolean = true

    private fun getRendererComponentToolTip(event: MouseEvent): String? {
        val location: Point = event.point
        // A point on no row, a path without bounds or a row of -1 yields no renderer tooltip.
        val path: TreePath = getPathForLocation(location.x, location.y) ?: return null
        val pathBounds = getPathBounds(path) ?: return null
        val selectedRow = getRowForPath(path)
        if (selectedRow == -1) {
            return null
        }

        val cellRenderer = getCellRenderer() ?: return null
        val value = path.lastPathComponent
        val selected = isRowSelected(selectedRow)
        val expanded: Boolean = super.isExpanded(selectedRow)
        val leaf = getModel().isLeaf(value)
        // The renderer is always built as if the cell had focus, whatever the real focus is.
        val hasFocus = true

        val comp = cellRenderer.getTreeCellRendererComponent(
            this, value, selected, expanded, leaf, selectedRow, hasFocus,
        )

        if (comp !is JComponent) {
            return null
        }

        val component = getDeepestRendererComponentByEvent(comp, pathBounds, event) ?: return null
        // The first JComponent with non-null tooltip text, in pathToRoot order up to this tree,
        // supplies the result.
        return component.pathToRoot(this).firstNotNullOfOrNull { (it as? JComponent)?.toolTipText }
    }

    override fun getToolTipText(event: MouseEvent?): String? {
        // A null event falls back to the tree's own no-argument tooltip.
        event ?: return super.getToolTipText()

        return getRendererComponentToolTip(event) ?: super.getToolTipText()
    }
}
