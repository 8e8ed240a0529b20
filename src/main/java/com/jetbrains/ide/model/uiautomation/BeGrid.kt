/*
 * Grid model: items starts unset and, once set, lists elements that each pair a child control with
 * a sizing unit and an integer value. Alongside are the alignment values and a style control whose
 * background modifier starts null.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

class BeGrid : BeControl() {
    val items = OptProperty<List<BeGridElement>>()
}

class BeGridElement(val control: BeControl, val size: BeUnitSize)

data class BeUnitSize(val unit: BeSizingType, val value: Int)

enum class BeSizingType { Fit, Fill }

enum class BeAlignment { Left, Center, Right, Stretch }

class BeStyleControl : BeControl() {
    val backgroundColor = Property<BeBackgroundColorModifier?>(null)
}

/** [color] is written as Color.decode reads it, e.g. "#ff0000". */
class BeBackgroundColorModifier(val color: String?)
