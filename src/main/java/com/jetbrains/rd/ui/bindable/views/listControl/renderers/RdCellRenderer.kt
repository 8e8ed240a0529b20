/*
 * Renders BeControl content for Swing tables, trees and lists through one shared
 * BeControlsRenderer. Each render call resets that renderer with the cell's control, its selection
 * state and a column alignment, resets its counter, and returns the same component. A returned
 * component therefore stays valid only until the next render call. List and tree cells always use
 * the first column's alignment.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.treeGridUserObject
import java.awt.Component
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer

/**
 * columnAlignments needs an entry for every column index the table passes in; the list and tree
 * paths read only index 0.
 */
class RdCellRenderer(
  project : Project,
  backgroundIsVisible : Boolean = false,
  private val columnAlignments: List<BeAlignment>,
  private val highlight : Boolean = false
): DefaultTableCellRenderer(), TreeCellRenderer, ListCellRenderer<Any?> {
  private val renderer = BeControlsRenderer(project, backgroundIsVisible)

  override fun getListCellRendererComponent(
    list: JList<out Any>?,
    value: Any?,
    row: Int,
    isSelected: Boolean,
    hasFocus: Boolean
  ): Component {
    // A BeTreeGridLine contributes its first column element, a plain BeControl is shown as is, and
    // any other value falls back to a label from getBeLabel.
    renderer.reset((value as? BeTreeGridLine)?.columnElements?.get(0) ?: value as? BeControl ?: "".getBeLabel(),
                   RdCellSettings(true, isSelected, true, false, highlight), null, columnAlignments[0])
    renderer.resetCounter()
    return renderer
  }

  /**
   * Asks the shared renderer, so the answer does not depend on which cell was rendered last.
   */
  fun isCellEditable(model: BeControl?): Boolean {
    return renderer.isCellEditable(model)
  }

  override fun getTreeCellRendererComponent(
    tree: JTree?,
    value: Any?,
    isSelected: Boolean,
    isExpanded: Boolean,
    isLeaf: Boolean,
    row: Int,
    hasFocus: Boolean
  ): Component {
    // Values that are not DefaultMutableTreeNode also render as an empty panel.
    val defaultMutableTreeNode = value as? DefaultMutableTreeNode ?: return JPanel()
    if (defaultMutableTreeNode.isRoot) return JPanel() // the root node is rendered as an empty panel


    val userObject = defaultMutableTreeNode.treeGridUserObject()

    renderer.reset(userObject.line.columnElements[0],
                   RdCellSettings(true, isSelected, if (tree is TreeTableTree) true else tree?.hasFocus() ?: hasFocus, false, highlight, row),
                   tree, columnAlignments[0])
    renderer.resetCounter()
    return renderer
  }

  override fun getTableCellRendererComponent(
    table: JTable?,
    value: Any?,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ): Component {
    // The cast requires every table value to be a BeControl, and the column index picks the
    // alignment.
    renderer.reset(value as BeControl, RdCellSettings(true, isSelected, true, false, highlight, row, column), table, columnAlignments[column])
    renderer.resetCounter()
    return renderer
  }
}
