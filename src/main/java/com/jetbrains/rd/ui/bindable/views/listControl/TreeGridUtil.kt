/*
 * Helpers for tree grids. They find the tree node under a point in a JTree or a TreeTable, answer
 * data requests with the grid's control id, bind a progress flag to a handler, and format a grid
 * line's properties for logging.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import java.awt.Point
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

/** The data id under which a tree grid gives its control id. */
const val TREE_GRID_CONTROL_ID = "TreeGridControlId"

/**
 * The cast throws ClassCastException when the node's user object is anything other than a
 * TreeGridUserObject, including null.
 */
fun DefaultMutableTreeNode.treeGridUserObject(): TreeGridUserObject = userObject as TreeGridUserObject

fun nodeAtPoint(tree: JTree, point: Point): Any? = tree.getPathForLocation(point.x, point.y)?.lastPathComponent

/**
 * Returns null when the point is below the last row.
 */
fun nodeAtPoint(treeTable: TreeTable, point: Point): Any? {
    val row = treeTable.rowAtPoint(point)
    // rowAtPoint returns -1 outside every row, which is why the negative check comes first.
    return if (row < 0) null else treeTable.tree.getPathForRow(row)?.lastPathComponent
}

/**
 * The trace message is built only when tracing is enabled.
 */
fun treeGetData(controlId: String, dataId: String, logger: Logger): Any? {
    if (logger.isTraceEnabled) logger.trace("Data $dataId requested from tree grid $controlId")
    // Only a request for TREE_GRID_CONTROL_ID is answered, with controlId itself; every other data
    // id gets null.
    return if (dataId == TREE_GRID_CONTROL_ID) controlId else null
}

/**
 * Property advise calls handler with the current value at once, then again on each change while
 * this lifetime lasts.
 */
fun Lifetime.bindProgress(progress: IProperty<Boolean>, handler: (Boolean) -> Unit) = progress.advise(this, handler)

/**
 * visible prints as null while it is unset.
 */
fun BeTreeGridLine.propsToLog(): String =
    "enabled=${enabled.value}, visible=${visible.valueOrNull}, columns=${columnElements.size}"
