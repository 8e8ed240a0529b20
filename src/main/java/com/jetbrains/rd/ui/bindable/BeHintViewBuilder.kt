/*
 * Builds and shows an editor hint from a BeHint model. The constructor renders the hint content
 * into a Swing component, applies placement, hide flags and timeout from a BeHintComponentContext
 * when one is present, and hides the action buttons inside the content. Callers can register a
 * hidden callback and then call show. show computes the point, matches the hint's background to
 * any label inside it and hands the hint to the IDE hint manager. The model's onHidden signal
 * closes the hint, and the callback runs when the hint is hidden.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import java.awt.Container
import java.awt.Point
import java.util.EnumSet
import java.util.EventObject
import javax.swing.JComponent

class BeHintViewBuilder(private val beHint: BeHint, private val lifetime: Lifetime, private val editor: Editor,
                        project: Project) {
    private val lightweightHint: LightweightHint
    /**
     * Stays above the caret when there is no context or when the context names no known side.
     */
    private var position: Short = HintManager.ABOVE
    /**
     * When null, show derives the point from the caret's logical position and the chosen side.
     */
    private var point: Point? = null
    /**
     * Bitmask of HintManager hide and update constants, where zero means none are set.
     */
    private var flags: Int = 0
    private var timeout: Int = 0
    private var onHintHiddenCallback: (() -> Unit)? = null

    init {
        val component = beHint.content.getView(lifetime, project)

        (beHint.context as? BeHintComponentContext)?.let {
            setContext(it)
        }
        // Buttons are disabled and hidden before the component is wrapped, so the shown hint never
        // exposes them.
        hideAllActionButtons(component)

        lightweightHint = LightweightHint(component)
    }

    private fun setContext(context: BeHintComponentContext): BeHintViewBuilder {
        position = decodePosition(context.position)
        flags = decodeFlags(context.flags)
        timeout = context.timeout
        return this
    }

    private fun decodePosition(pos: BePosition?): Short =
        when(pos) {
            BePosition.BOTTOM -> HintManager.UNDER
            BePosition.TOP -> HintManager.ABOVE
            BePosition.LEFT -> HintManager.LEFT
            BePosition.RIGHT -> HintManager.RIGHT
            else -> HintManager.ABOVE
        }


    /**
     * ORs in the HintManager constant for each flag, so an empty set yields 0. For example,
     * HideByEscape plus HideByAnyKey gives HIDE_BY_ESCAPE or HIDE_BY_ANY_KEY.
     */
    private fun decodeFlags(flagsEnum: EnumSet<BeHintDisplayFlags>): Int{
        var result = 0

        for (flag in flagsEnum)
            result = result or when(flag){
                BeHintDisplayFlags.HideByMouseover -> HintManager.HIDE_BY_MOUSEOVER
                BeHintDisplayFlags.HideByOtherHint -> HintManager.HIDE_BY_OTHER_HINT
                BeHintDisplayFlags.HideByTextChange -> HintManager.HIDE_BY_TEXT_CHANGE
                BeHintDisplayFlags.HideByScrolling-> HintManager.HIDE_BY_SCROLLING
                BeHintDisplayFlags.HideByCaretMove -> HintManager.HIDE_BY_CARET_MOVE
                BeHintDisplayFlags.HideIfOutOfEditor -> HintManager.HIDE_IF_OUT_OF_EDITOR
                BeHintDisplayFlags.HideByAnyKey -> HintManager.HIDE_BY_ANY_KEY
                BeHintDisplayFlags.UpdateByScrolling -> HintManager.UPDATE_BY_SCROLLING
                BeHintDisplayFlags.HideByEscape -> HintManager.HIDE_BY_ESCAPE
                BeHintDisplayFlags.DontConsumeEscape -> HintManager.DONT_CONSUME_ESCAPE
                BeHintDisplayFlags.HideByLookupItemChange -> HintManager.HIDE_BY_LOOKUP_ITEM_CHANGE
                // Null entries add nothing to the mask.
                null -> 0
            }

        return result
    }


    fun setOnHintHiddenCallback(onHintHidden: () -> Unit): BeHintViewBuilder {
        onHintHiddenCallback = onHintHidden
        return this
    }

    fun show() {
        // Subscribes on each show call and reacts only to the first onHidden event within the
        // lifetime.
        beHint.onHidden.adviseOnce(lifetime) {
            lightweightHint.hide()
        }
        val usePoint = point ?: HintManagerImpl.getHintPosition(lightweightHint, editor
                , editor.caretModel.logicalPosition, position)

        val hintHint = HintManagerImpl.createHintHint(editor, usePoint, lightweightHint, position)
            .setShowImmediately(true)

        val component = lightweightHint.component
        // Picks the text background in one of three ways: the component is itself a HintLabel, a
        // HintLabel is nested inside it, or there is none and the default information color and
        // border are used.
        if (component is HintUtil.HintLabel)
            hintHint.setTextBg(component.background)
        else {
            val hintLabel = UIUtil.findComponentOfType(component, HintUtil.HintLabel::class.java)
            if (hintLabel != null) {

                // paint every container between the label and the hint component with the label's background
                var c: Container = hintLabel
                // Walks up the parents from the label and stops once the hint component itself has
                // been recolored. After the loop, component.background equals the label's color,
                // which the following setTextBg reads.
                do {
                    c = c.parent
                    c.background = hintLabel.background
                } while (c != component)
                hintHint.setTextBg(component.background)
            }
            else {
                hintHint.setBorderColor(HintUtil.getHintBorderColor())
                hintHint.setTextBg(HintUtil.getInformationColor())
            }
        }
        onHintHiddenCallback?.let { cb ->
            lightweightHint.addHintListener(object : HintListener {
                override fun hintHidden(event: EventObject) {
                    lightweightHint.removeHintListener(this)
                    cb()
                }
            })
        }
        HintManagerImpl.getInstanceImpl().showEditorHint(lightweightHint, editor, usePoint, flags, timeout, false, hintHint)
    }


    private fun hideAllActionButtons(component: JComponent) {
        // Collects ActionButtons at any depth within the component.
        val actionButtons = UIUtil.findComponentsOfType(component, ActionButton::class.java)
        for (button in actionButtons) {
            button.isEnabled = false
            button.isVisible = false
        }
    }
}
