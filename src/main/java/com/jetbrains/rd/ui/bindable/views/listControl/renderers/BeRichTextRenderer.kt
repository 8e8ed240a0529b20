/*
 * Renders rich-text models in cells exactly as labels are rendered, by delegating to
 * BeLabelRenderer.resetLabel; the multiline flag is not consulted.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.icons.RdIconHost
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

class BeRichTextRenderer(private val project: Project) : ITreeGridRenderer<BeRichText> {
    /**
     * No subscription; every reset reads the model afresh.
     */
    override fun addUpdate(element: BeRichText, lifetime: Lifetime, update: () -> Unit) {}

    /**
     * Passes the raw optional text; an unset text is handled in resetRichText.
     */
    override fun reset(component: JComponent?, value: BeRichText, settings: RdCellSettings): JComponent =
        BeComponents.getNewSCCInstance(true).also {
            resetRichText(it, value.text.valueOrNull, value.icon.value, settings, RdIconHost.getInstance(project), value.settings, value.tooltip.value)
        }

    companion object {
        /**
         * An unset text becomes an empty string, so the component is cleared and shows only the
         * icon, if there is one.
         */
        fun resetRichText(component: SimpleColoredComponent, text: String?, icon: BeIcon?, settings: RdCellSettings, iconHost: RdIconHost, textSettings: BeTextSettings, tooltip: String?) =
            BeLabelRenderer.resetLabel(component, text ?: "", icon, settings, iconHost, textSettings, tooltip)
    }
}
