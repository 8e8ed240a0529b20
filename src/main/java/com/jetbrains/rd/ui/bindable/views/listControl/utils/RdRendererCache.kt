/*
 * Chooses and caches a cell renderer per control type. getComponent builds the cell's component
 * through that renderer, or falls back to a transparent empty panel. isEditable asks the same
 * renderer about editing, and resetCounter is passed to every renderer made so far.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeButtonRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeLabelRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeRichTextRenderer
import javax.swing.JComponent
import javax.swing.JPanel

/** Picks the renderer for each type of control, made on first use and kept. */
class RdRendererCache(private val project: Project) {
    /**
     * Keys are fixed class constants rather than runtime classes, so a subclass of BeLabel shares
     * the BeLabel renderer.
     */
    private val renderers = HashMap<Class<*>, ITreeGridRenderer<*>>()

    /**
     * Each key is stored only with the renderer for that type, so the cast matches the control
     * that reaches it. The is-checks run in order, button first.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rendererFor(control: BeControl): ITreeGridRenderer<BeControl>? = when (control) {
        is BeButton -> renderers.getOrPut(BeButton::class.java) { BeButtonRenderer(project) }
        is BeLabel -> renderers.getOrPut(BeLabel::class.java) { BeLabelRenderer(project) }
        is BeRichText -> renderers.getOrPut(BeRichText::class.java) { BeRichTextRenderer(project) }
        else -> null
    } as ITreeGridRenderer<BeControl>?

    /** The component of [control] in a cell of [table]; a control without a renderer gets an empty panel. */
    fun getComponent(control: BeControl, table: JComponent?, settings: RdCellSettings): JComponent =
        rendererFor(control)?.reset(table, control, settings) ?: JPanel().apply { isOpaque = false }

    /**
     * Reaches only renderers already created by an earlier lookup.
     */
    fun resetCounter() = renderers.values.forEach { it.resetCounter() }

    fun isEditable(model: BeControl?): Boolean {
        // A null model, or a control type with no renderer, is not editable.
        val renderer = rendererFor(model ?: return false) ?: return false
        // Both checks must pass. The interface defaults return false for both, so a renderer that
        // overrides neither, such as the label and rich-text renderers, never reports an editable
        // cell.
        return renderer.isEditable() && renderer.containsEditor(model)
    }
}
