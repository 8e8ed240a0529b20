/*
 * Turns a control model into a Swing component. A label becomes a borderless text component that
 * is refreshed from the model. A button becomes a JButton whose action listener fires the model's
 * click signal. A grid becomes a panel holding each item's view, built recursively with the same
 * lifetime. Any other control becomes an empty panel.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractLabel
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeLabelRenderer
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.getLabelText
import com.jetbrains.rd.ui.icons.RdIconHost
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/** The Swing view of the control; a label follows its text while [lifetime] lasts. */
fun BeControl.getView(lifetime: Lifetime, project: Project): JComponent = when (this) {
    is BeAbstractLabel -> BeComponents.getNewSCCInstance(true).also { view ->
        val settings = RdCellSettings(enabled.value, false, false, false, false)
        // The values are read each time reset runs, so every refresh shows the current text, icon,
        // tooltip and font style. The cell settings are fixed once from the enabled value at build
        // time and are never marked selected or focused.
        val reset = { BeLabelRenderer.resetLabel(view, getLabelText(this), icon.value, settings, RdIconHost.getInstance(project), this.settings, tooltip.value) }
        // The change signal reports only later changes, so the view is filled once here before
        // subscribing.
        reset()
        // Only text changes trigger a refresh; the subscription ends with lifetime.
        text.change.advise(lifetime) { reset() }
    }
    is BeButton -> JButton(getLabelText(content)).also { it.addActionListener { action.click.fire() } }
    is BeGrid -> JPanel().also { panel -> items.valueOrNull?.forEach { panel.add(it.control.getView(lifetime, project)) } }
    else -> JPanel()
}
