/*
 * Button models: a button holds a label as its content and a style, and reports clicks through the
 * click signal of its own BeAction. A toggle button instead holds a checked flag that starts
 * false.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

abstract class BeAbstractButton : BeControl()

class BeButton(val content: BeAbstractLabel, val style: BeButtonStyle = BeButtonStyle.DEFAULT) : BeAbstractButton() {
    val action = BeAction()
}

class BeAction {
    val click = Signal<Unit>()
}

enum class BeButtonStyle { TEXT, ICON, ICON_TEXT, DEFAULT, HYBRID, HYBRID_TEXT_ONLY, NO_BORDER }

class BeToggleButton : BeAbstractButton() {
    val isChecked = Property(false)
}
