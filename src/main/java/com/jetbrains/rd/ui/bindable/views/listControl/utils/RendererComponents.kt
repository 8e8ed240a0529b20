package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.util.TreeTraverse
import java.awt.Component
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities

/** The innermost component of [renderer], laid out in [pathBounds], under the point of [event]. */
fun getDeepestRendererComponentByEvent(renderer: JComponent, pathBounds: Rectangle, event: MouseEvent): JComponent? {
    renderer.setBounds(0, 0, pathBounds.width, pathBounds.height)
    UIUtil.uiTraverser(renderer).forEach { it.doLayout() }
    return SwingUtilities.getDeepestComponentAt(renderer, event.x - pathBounds.x, event.y - pathBounds.y) as? JComponent
}

/** As above, for an [event] of any component, taken in the coordinates of [tree]. */
fun getDeepestRendererComponentByEvent(tree: JTree, renderer: Component, pathBounds: Rectangle, event: MouseEvent): JComponent? {
    val treeEvent = SwingUtilities.convertMouseEvent(event.component, event, tree)
    return getDeepestRendererComponentByEvent(renderer as? JComponent ?: return null, pathBounds, treeEvent)
}

/** This component and its parents, up to [root] or the top. */
fun Component.pathToRoot(root: Component): Sequence<Component> =
    TreeTraverse.pathToRoot(this) { if (this === root) null else parent }

@JvmName("pathToRootOf")
fun pathToRoot(component: Component, root: Component): Sequence<Component> = component.pathToRoot(root)
