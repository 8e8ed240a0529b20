package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.ui.treeStructure.treetable.TreeTable
import javax.swing.tree.TreeModel

/** A tree table whose selection follows the mouse. */
class BeTreeTable(treeModel: TreeModel) : TreeTable(treeModel) {
    init {
        addMouseMotionListener(TreeTableMouseMotionListener(this))
    }
}
