/*
 * A hint wraps a content control and an optional context and exposes onHidden as a Unit signal.
 * The component context gives an optional position, a set of display flags and a timeout.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Signal
import java.util.EnumSet

class BeHint(val content: BeControl, val context: BeHintContext?) {
    val onHidden = Signal<Unit>()
}

abstract class BeHintContext

class BeHintComponentContext(val position: BePosition?, val flags: EnumSet<BeHintDisplayFlags>, val timeout: Int) : BeHintContext()

enum class BeHintDisplayFlags {
    HideByMouseover, HideByOtherHint, HideByTextChange, HideByScrolling, HideByCaretMove, HideIfOutOfEditor,
    HideByAnyKey, UpdateByScrolling, HideByEscape, DontConsumeEscape, HideByLookupItemChange
}

enum class BePosition { TOP, BOTTOM, LEFT, RIGHT }
