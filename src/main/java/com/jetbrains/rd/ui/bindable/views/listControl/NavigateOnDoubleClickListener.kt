/*
 * Handles double-clicks on tree or tree-table rows by finding the clicked node, consuming the
 * event, then running the supplied override or firing the node's line signal.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.ui.DoubleClickListener
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.jetbrains.ide.model.uiautomation.DoubleClickBehavior
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.MouseEvent
import javax.swing.tree.DefaultMutableTreeNode

internal class NavigateOnDoubleClickListener(
  private val doubleClickBehavior: DoubleClickBehavior,
  private val navigateOverride: ((MouseEvent) -> Unit)?
) : DoubleClickListener() {
  override fun onDoubleClick(event: MouseEvent): Boolean {
    // Returns false, leaving the click unhandled, when the source is neither a Tree nor a
    // TreeTable or no node lies under the point.
    val node = findTreeNodeByEvent(event) ?: return false
    // Nodes with children are left to the default IDE handling
    if (node.childCount > 0 && doubleClickBehavior == DoubleClickBehavior.DEFAULT_IDE) return false
    event.consume()
    // An override replaces the signal entirely; the signal fires only when none was given.
    navigateOverride?.let {
      it.invoke(event)
      return true
    }
    val userObj = node.treeGridUserObject()
    userObj.line.signal.fire()
    return true
  }

  private fun findTreeNodeByEvent(e: MouseEvent): DefaultMutableTreeNode? = when (val source = e.source) {
    is TreeTable -> nodeAtPoint(source, e.point) as? DefaultMutableTreeNode
    is Tree -> nodeAtPoint(source, e.point) as? DefaultMutableTreeNode
    else -> null
  }
}
