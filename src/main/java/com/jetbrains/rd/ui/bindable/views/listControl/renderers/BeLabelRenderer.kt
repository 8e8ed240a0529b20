/*
 * Renders label models into cells of a tree or grid. Each reset makes a new borderless text
 * component, and resetLabel copies the text, icon, font style, tooltip and the cell's selection
 * colors onto it. resetLabel is shared with the rich-text renderer and with the label views built
 * for controls.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.getLabelText
import com.jetbrains.rd.ui.icons.RdIconHost
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

class BeLabelRenderer(private val project: Project) : ITreeGridRenderer<BeLabel> {
    /**
     * No subscription is made; each reset builds a fresh component from the model's current
     * values.
     */
    override fun addUpdate(element: BeLabel, lifetime: Lifetime, update: () -> Unit) {}

    /**
     * The component argument is not used, and a new component is returned on every call.
     */
    override fun reset(component: JComponent?, value: BeLabel, settings: RdCellSettings): JComponent =
        BeComponents.getNewSCCInstance(true).also {
            resetLabel(it, getLabelText(value), value.icon.value, settings, RdIconHost.getInstance(project), value.settings, value.tooltip.value)
        }

    companion object {
        /** Shows [text] and [icon] in [component], in the colors of the cell. */
        fun resetLabel(component: SimpleColoredComponent, text: String, icon: BeIcon?, settings: RdCellSettings, iconHost: RdIconHost, textSettings: BeTextSettings, tooltip: String?) {
            // Clearing first drops the previous fragments and icon, so the append below does not
            // add to old text.
            component.clear()
            // toIcon gives null for a null icon or for a path with no resource, and the component
            // then shows no icon.
            component.icon = iconHost.toIcon(icon)
            component.append(text)
            // deriveFont with an int keeps the family and size and changes only the style, for
            // example Font.BOLD.
            component.font = component.font.deriveFont(textSettings.fontStyle.value)
            component.toolTipText = tooltip
            // With isSelected true and hasFocus false, BeGridUI picks the inactive selection
            // colors.
            component.background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
            component.foreground = BeGridUI.getForeground(settings.isSelected, settings.hasFocus)
        }
    }
}
