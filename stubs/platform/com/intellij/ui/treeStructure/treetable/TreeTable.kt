// Stand-in for the IDE platform's tree table (stubs/, not the real platform): a one-column table of the tree's visible rows.
package com.intellij.ui.treeStructure.treetable

import com.intellij.ui.treeStructure.Tree
import javax.swing.JTable
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.table.AbstractTableModel
import javax.swing.tree.TreeModel

open class TreeTableTree(model: TreeModel) : Tree(model) {
    var treeTable: TreeTable? = null
}

open class TreeTable(treeModel: TreeModel) : JTable() {
    val tree = TreeTableTree(treeModel).also { it.treeTable = this }

    init {
        val rows = object : AbstractTableModel() {
            override fun getRowCount() = tree.rowCount
            // This stub has one column only, unlike the platform's tree table, which takes its
            // columns from a TreeTableModel.
            override fun getColumnCount() = 1
            override fun getValueAt(row: Int, column: Int): Any? = tree.getPathForRow(row)?.lastPathComponent
        }
        model = rows
        tree.addTreeExpansionListener(object : TreeExpansionListener {
            override fun treeExpanded(event: TreeExpansionEvent) = rows.fireTableDataChanged()
            override fun treeCollapsed(event: TreeExpansionEvent) = rows.fireTableDataChanged()
        })
    }
}
