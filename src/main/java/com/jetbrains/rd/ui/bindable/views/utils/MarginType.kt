/*
 * Holds four integer margin sizes, one per side, with value-based equality and copying.
 */
package com.jetbrains.rd.ui.bindable.views.utils

data class MarginType(val left: Int, val right: Int, val top: Int, val bottom: Int)
