/*
 * Makes the tree table's selection follow the mouse by selecting the single row under the pointer.
 * Events whose screen position has not changed are ignored. The first real move only arms the
 * listener. Moves are skipped while the selection button is held or several rows are selected.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.util.ui.UIUtil
import java.awt.Point
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

class TreeTableMouseMotionListener(private val treeTable: BeTreeTable) : MouseMotionAdapter() {
  private var myLastMouseLocation: Point? = null
  private var myIsEngaged = false
  /**
   * -2 can never match what rowAtPoint returns, so the first row found is always selected.
   */
  private var myLastSelectedIndex = -2

  // Each call remembers the location; the first one has nothing to compare against.
  private fun isMouseMoved(location: Point): Boolean {
    val lastLocation = myLastMouseLocation
    myLastMouseLocation = location
    if (lastLocation == null) {
      return false
    }
    return lastLocation != location
  }

  override fun mouseMoved(e: MouseEvent) {
    if (!isMouseMoved(e.locationOnScreen)) return
    val mouseLocation = e.point

    if (!myIsEngaged) {
      myIsEngaged = true
      return
    }

    if (UIUtil.isSelectionButtonDown(e)) {
      myIsEngaged = true
      return
    }

    if (treeTable.selectedRowCount > 1) {
      myIsEngaged = true
      return
    }

    val rowUnderMouse = treeTable.rowAtPoint(mouseLocation)
    // Moves within the last selected row return early. An off-row result (-1) skips selection and
    // keeps the remembered index.
    if (rowUnderMouse == this.myLastSelectedIndex) return

    if (rowUnderMouse >= 0) {
      // The flag is true only during the selection change, so code reacting to that change can
      // check it.
      treeTable.putClientProperty("TreeTableMouseMotionListener.updateSelection", true)
      treeTable.setRowSelectionInterval(rowUnderMouse, rowUnderMouse)
      treeTable.putClientProperty("TreeTableMouseMotionListener.updateSelection", false)
      this.myLastSelectedIndex = rowUnderMouse
    }
  }
}
