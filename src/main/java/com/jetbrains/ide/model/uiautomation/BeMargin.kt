/*
 * A margin holds one item per side, each a margin type with an integer value.
 */
package com.jetbrains.ide.model.uiautomation

data class BeMargin(val left: BeMarginItem, val top: BeMarginItem, val right: BeMarginItem, val bottom: BeMarginItem)

data class BeMarginItem(val unit: BeMarginType, val value: Int)

enum class BeMarginType { None, OnePx, Checkbox }
