/*
 * Builds BeMargin values whose four sides are each a BeMarginItem holding a unit type and a count.
 * All three margin overloads end in the pair-based one. The preset margins are built when the
 * builder is constructed. isEmpty tests the unit types, and the companion holds a mutable flag
 * shared by every instance.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType

class BeMarginsBuilder {
  /**
   * Property initializers run in declaration order, so this must stay above the presets that read
   * it, or they would see null.
   */
  private val emptyMargin = BeMarginType.None to 1

  val treeLineMargin = margin(
    BeMarginType.OnePx to 1,
    BeMarginType.OnePx to 1,
    BeMarginType.OnePx to 1,
    BeMarginType.OnePx to 1,
  )

  val popupMargin = margin(
    BeMarginType.OnePx to 5,
    BeMarginType.OnePx to 5,
    BeMarginType.OnePx to 5,
    BeMarginType.OnePx to 5,
  )

  val checkBoxSizeMargin = margin(
    left = BeMarginType.Checkbox to 1,
    top = emptyMargin,
    right = emptyMargin,
    bottom = emptyMargin
  )

  val checkBoxInTreeMargin = margin(
    left = BeMarginType.OnePx to 2,
    top = emptyMargin,
    right = BeMarginType.OnePx to 2,
    bottom = emptyMargin
  )

  fun margin(left: BeMarginType = BeMarginType.None, top: BeMarginType = BeMarginType.None, right: BeMarginType = BeMarginType.None, bottom: BeMarginType = BeMarginType.None): BeMargin {
    return margin(left to 1, top to 1, right to 1, bottom to 1)
  }

  /**
   * For example, margin(left = 4) gives OnePx to 4 on the left and OnePx to 0 on the other sides,
   * not None, so isEmpty is false for it.
   */
  fun margin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): BeMargin =
    margin(
      BeMarginType.OnePx to left,
      BeMarginType.OnePx to top,
      BeMarginType.OnePx to right,
      BeMarginType.OnePx to bottom
    )

  fun margin(
    left: Pair<BeMarginType, Int>,
    top: Pair<BeMarginType, Int> = emptyMargin,
    right: Pair<BeMarginType, Int> = emptyMargin,
    bottom: Pair<BeMarginType, Int> = emptyMargin
  ) = BeMargin(
    left = BeMarginItem(left.first, left.second),
    top = BeMarginItem(top.first, top.second),
    right = BeMarginItem(right.first, right.second),
    bottom = BeMarginItem(bottom.first, bottom.second),
  )

  /**
   * Ignores counts, so emptyMargin sides count as empty. As a member extension it is usable only
   * in this builder's scope.
   */
  val BeMargin.isEmpty: Boolean
    get() =
      bottom.unit == BeMarginType.None
      && left.unit == BeMarginType.None
      && right.unit == BeMarginType.None
      && top.unit == BeMarginType.None

  // @formatter:off
  fun allSidesMargin(marginType: BeMarginType) = margin(marginType, marginType, marginType, marginType)

  companion object {
    var enabled = false
    // enabled starts false, so this returns true until enabled is set.
    fun isDisabled() = !enabled
  }
}
