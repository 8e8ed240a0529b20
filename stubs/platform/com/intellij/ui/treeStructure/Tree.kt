// Stand-in for the IDE platform's trees and tree tables (stubs/, not the real platform): plain JTree and JTable underneath.
package com.intellij.ui.treeStructure

import com.intellij.util.ui.StatusText
import javax.swing.JTree
import javax.swing.tree.TreeModel

open class Tree(model: TreeModel) : JTree(model) {
    val emptyText = StatusText()
    var isPaintBusy = false

    protected open fun shouldShowBusyIconIfNeeded(): Boolean = false
}
