package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** Gives the component that shows a control of type [U] in a cell of a tree or grid. */
interface ITreeGridRenderer<U : BeControl> {
    fun addUpdate(element: U, lifetime: Lifetime, update: () -> Unit)

    /** The component for [value]; [component] is the table or tree the cell belongs to. */
    fun reset(component: JComponent?, value: U, settings: RdCellSettings): JComponent

    fun resetCounter() {}

    fun isEditable(): Boolean = false

    fun containsEditor(model: U): Boolean = false
}
