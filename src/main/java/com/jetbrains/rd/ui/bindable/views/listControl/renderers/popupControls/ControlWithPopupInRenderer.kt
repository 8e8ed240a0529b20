/*
 * Shows a BeControl inside a Swing panel and, in editor mode when it is enabled and its container
 * is visible, turns mouse presses into a popup listing further BeControl items. init or setValue
 * attaches a listener that counts presses and opens or closes the popup on every second one.
 * createAndShowPopup builds the popup over myList, whose model initPopup fills. Choosing an item
 * clicks a button or flips a toggle, then calls mySetItemChosen and resets the press counter.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

/**
 * Renderer for a control that shows a list of controls in a popup on click
 */
open class ControlWithPopupInRenderer(
  project: Project,
  migLayout: MigLayout,
  private val container: BeControl
) : JPanel(migLayout) {
  /**
   * Non-null only while a popup is showing; the close listener sets it back to null, so the next
   * request builds a new popup.
   */
  private var popup: JBPopup? = null
  protected val myList = JBList<Any>()

  /**
   * Called after an item of the popup list has been chosen
   */
  protected lateinit var mySetItemChosen: () -> Unit

  private val myCache = RdRendererCache(project)
  private val myCellRenderer = RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))
  /**
   * Shared by both press listeners: press 1 gives count 1 and is ignored, press 2 gives count 2
   * and opens the popup, press 4 closes it. A chosen item resets the count to 0.
   */
  private var myClickCount = 0

  protected fun createAndShowPopup(data: ControlWithPopupInRenderer) {
    if (!isEnabled) return
    // a second request while the popup is open closes it
    if (popup != null) {
      popup!!.cancel()
      popup = null
      return
    }
    popup = JBPopupFactory.getInstance()
      .createListPopupBuilder(myList)
      .setItemChoosenCallback {
        // A selectedIndex of -1 means nothing is selected, so no action fires, but mySetItemChosen
        // still runs.
        if (myList.selectedIndex >= 0) {
          // The cast holds because initPopup fills the model only from a list of BeControl.
          val control = myList.model.getElementAt(myList.selectedIndex) as BeControl
          if (control is BeAbstractButton) {
            if (control is BeButton) {
              control.action.click.fire(Unit)
            }
            else if (control is BeToggleButton) {
              control.isChecked.value = !control.isChecked.value
            }

          }
        }

        // Throws if a subclass has not assigned mySetItemChosen before an item is chosen.
        mySetItemChosen()

        myClickCount = 0
      }
      .setCancelCallback { true }
      .addListener(object : JBPopupListener {
        override fun onClosed(event: LightweightWindowEvent) {
          super.onClosed(event)

          popup = null
        }
      })
      .setMinSize(Dimension(data.width, -1))
      .createPopup()

    // Point (0, height) is the anchor's bottom-left corner, so the popup opens directly below it.
    val relativePoint = RelativePoint(data, Point(0, data.height))
    popup?.show(relativePoint)
  }

  /**
   * Applies the model state and, in editor mode, sets up the popup list and the mouse listener that opens it
   */
  protected fun init(model: BeControl, editor: Boolean, clickCount: Int, values: List<BeControl>?) {
    isEnabled = model.enabled.value
    toolTipText = model.tooltip.value
    if (!editor) return
    if (!isEnabled) return
    // A null visibility also skips the popup setup.
    if (this.container.visible.valueOrNull != ControlVisibility.Visible) return
    initPopup(values)
    addMouseListener(
      object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent?) {
          myClickCount++

          if (myClickCount % 2 != 0) return

          createAndShowPopup(this@ControlWithPopupInRenderer)
        }
      }
    )
  }

  private fun initPopup(values: List<BeControl>?) {
    // With null values the list keeps its previous model.
    if (values == null) return

    myList.model = JBList.createDefaultListModel(*values.toTypedArray())
    myCache.resetCounter()
    myList.cellRenderer = myCellRenderer
  }

  protected open fun setValue(value: BeControl, settings: RdCellSettings) {
    // Clears earlier children so the reused panel shows only the current value.
    removeAll()
    val enabled = value.enabled.value
    val component = myCache.getComponent(value, null, settings)
    myCache.resetCounter()
    if (!settings.isEditor || !enabled) {
      add(component)
      return
    }

    if (this.container.visible.valueOrNull != ControlVisibility.Visible) {
      add(component)
      return
    }

    val mouseListener = object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent?) {
        myClickCount++
        if (myClickCount % 2 != 0) return

        createAndShowPopup(this@ControlWithPopupInRenderer)
      }
    }

    // a panel's children receive the clicks, so the listener goes to each of them
    if (component is JPanel) {
      // Only direct children get the listener; deeper nested components do not.
      component.components.forEach {
        it.addMouseListener(mouseListener)
      }
    }
    else {
      component.addMouseListener(mouseListener)
    }

    add(component)
  }
}
