package com.jetbrains.rd.ui.bindable.views.listControl

/** How a cell is drawn: [isEditor] is true for the component that edits the cell. */
class RdCellSettings(
    val isEnabled: Boolean,
    val isSelected: Boolean,
    val hasFocus: Boolean,
    val isEditor: Boolean,
    val applyHighlighting: Boolean,
    val row: Int = -1,
    val column: Int = -1
)
