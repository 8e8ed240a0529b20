// Stand-in for the IDE platform's editor (stubs/, not the real platform): a component with a caret position.
package com.intellij.openapi.editor

import javax.swing.JComponent

open class Editor(val contentComponent: JComponent) {
    val caretModel = CaretModel()
}

class CaretModel {
    var logicalPosition = LogicalPosition(0, 0)
}

data class LogicalPosition(val line: Int, val column: Int)
