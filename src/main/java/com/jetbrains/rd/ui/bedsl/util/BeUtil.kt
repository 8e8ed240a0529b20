/*
 * Builds and resolves hierarchy identifiers for UI controls, where each path element is a
 * UIElementId made from a control's class simple name. getHierarchyId derives such a path from a
 * parent control down to one of its descendants. setHierarchyId extends a parent id by the current
 * control and stores the result as a client property on a Swing component. tryGetControl searches
 * a tool window's Swing tree for a component whose client property under that same key holds a
 * matching control.
 */
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.rd.ide.model.ComponentId
import com.jetbrains.rd.ide.model.CompositeUIElementId
import com.jetbrains.rd.ide.model.ToolWindowComponentId
import com.jetbrains.rd.ide.model.ToolWindowModel
import com.jetbrains.rd.ide.model.UIElementId
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import javax.swing.JComponent

class BeUtil {
  companion object {
    /**
     * Returns a single id when parent is the control itself, and null when the control is not
     * among parent's descendants. Otherwise the path is every descendant up to and including this
     * one, in descendants() order: for descendants [A, B, C] with this being B, the path is [A,
     * B].
     */
    fun BeControl.getHierarchyId(parent: BeControl): ComponentId? {
      return if (parent == this) {
        UIElementId(this.javaClass.simpleName)
      }
      else {
        val children = parent.descendants()
        return if (children.contains(this)) {
          val hierarchyIds = children.takeWhile { it !== this }
            .plus(this)
            .map { control -> UIElementId(control.javaClass.simpleName) }
          CompositeUIElementId(null, hierarchyIds.toList())
        }
        else null
      }
    }

    fun JComponent.setHierarchyId(parentId: ComponentId?, currentControl: BeControl): ComponentId? {
      // A composite parent keeps its owner and gains one element, a plain UIElementId parent
      // becomes a two-element ownerless path, null yields a plain id, and any other id becomes the
      // owner of a one-element path.
      val currentControlId = when (parentId) {
        is CompositeUIElementId -> {
          val list = parentId.pathToChild?.toMutableList() ?: mutableListOf()
          list.add(UIElementId(currentControl.javaClass.simpleName))
          CompositeUIElementId(parentId.ownerId, list)
        }
        is UIElementId -> {
          val list = mutableListOf(parentId)
          list.add(UIElementId(currentControl.javaClass.simpleName))
          CompositeUIElementId(null, list)
        }
        null -> UIElementId(currentControl.javaClass.simpleName)
        else -> CompositeUIElementId(parentId, mutableListOf(UIElementId(currentControl.javaClass.simpleName)))
      }
      this.putClientProperty("", currentControlId)
      return currentControlId
    }


    fun ComponentId.tryGetControl(project: Project, model: UIAutomationInteractionModel, toolwindowModel: ToolWindowModel): JComponent? {
      // Only composite ids owned by a tool window can be resolved; any other id yields null.
      if (this is CompositeUIElementId) {
        val ownerId = this.ownerId
        if (ownerId is ToolWindowComponentId) {
          val windowId = ownerId.id
          val toolwindow = ToolWindowManager.getInstance(project).getToolWindow(windowId) ?: return null
          // The tool window has to be known to the model, either as an active or as an available one
          val toolWindowId = model.activeToolWindows.firstOrNull { t -> t.controlId.value == windowId }
                             ?: toolwindowModel.availableToolWindows[windowId]?.toolWindow
                             ?: return null

          val root = toolwindow.component
          // Takes the first component, in traversal order, whose stored list holds a control with
          // a unique id equal to the id of the path's last element.
          val value = UIUtil.uiTraverser(root).firstOrNull { child ->
            val component = child as? JComponent ?: return@firstOrNull false
            val controls = component.getClientProperty("") as? List<*> ?: return@firstOrNull false
            controls.any { item ->
              (item as? BeControl)?.uniqueId?.valueOrNull?.toString() == this.pathToChild?.last()?.id
            }
          }
          return value as? JComponent
        }
        return null
      }
      return null
    }
  }
}
