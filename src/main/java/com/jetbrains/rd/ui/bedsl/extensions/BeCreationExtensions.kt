/*
 * Builds UI-automation model objects: it appends a control to a grid and wraps a string in a
 * visible rich-text label, with getBeLabel delegating to getBeLabelWithShortCut without
 * capitalizing.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue

/**
 * Copies the current items, or starts empty when the property is unset or null, appends the
 * control at unit size 1, then sets the whole list so listeners see one change; returns the grid
 * for chaining.
 */
fun BeGrid.addElement(control: BeControl, size: BeSizingType = BeSizingType.Fit): BeGrid {
  val newItems = mutableListOf(BeGridElement(control, BeUnitSize(size, 1)))
  val items = if (this.items.hasValue) {
    this.items.valueOrNull?.toMutableList() ?: ArrayList()
  }
  else {
    ArrayList()
  }
  items.addAll(newItems)
  this.items.set(items)
  return this
}

fun String.getBeLabel(lifetime: Lifetime? = null): BeRichText = getBeLabelWithShortCut(lifetime, false)

fun String.getBeLabelWithShortCut(lifetime: Lifetime? = null, capitalize: Boolean = false): BeRichText {
  var label = this.replaceFirst("", "")
  if (capitalize) {
    label = label.capitalize()
  }

  val text = BeRichText(false)
  text.text.set(label)
  var localTextChangeCookie = false
  if (lifetime != null) {
    // The listener is removed when the lifetime ends; a null lifetime adds none.
    text.text.change.advise(lifetime) {
      // ignore re-entrant change notifications
      if (localTextChangeCookie) return@advise
      localTextChangeCookie = true
      localTextChangeCookie = false
    }
  }
  text.visible.set(ControlVisibility.Visible)
  return text
}

/**
 * For "Sa_ve" the underscore at index 2 yields 'v'; no underscore, or one at the end, yields a
 * space.
 */
private fun getShortcut(description: String): Char {
  val shortcutIndex = description.indexOf('_')

  if (shortcutIndex < 0)
    return ' '

  if (shortcutIndex + 1 >= description.length)
    return ' '
  return description[shortcutIndex + 1]
}
