package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

class BeTreeGrid : BeControl() {
    val progress = Property(false)
    val emptyText = Property("")
}

/** A line of a tree grid; [signal] fires when the line is activated. */
class BeTreeGridLine(val columnElements: List<BeControl>) : BeControl() {
    val signal = Signal<Unit>()
}

enum class DoubleClickBehavior { DEFAULT_IDE, NAVIGATE }
