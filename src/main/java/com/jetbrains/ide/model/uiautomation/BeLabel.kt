package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import java.awt.Font

/** A text control; [shortcutIndex] is the index of the mnemonic character in the text, or -1. */
abstract class BeAbstractLabel : BeControl() {
    val text = OptProperty<String>()
    val shortcutIndex = Property(-1)
    val icon = Property<BeIcon?>(null)
    val settings = BeTextSettings()
}

class BeLabel(text: String) : BeAbstractLabel() {
    init {
        this.text.set(text)
    }
}

class BeRichText(val isMultiline: Boolean) : BeAbstractLabel()

class BeTextSettings {
    val fontStyle = Property(Font.PLAIN)
}

/** An icon given by the path of its image resource. */
data class BeIcon(val path: String)
