/*
 * Base model for every control. Each control carries reactive enabled, visibility, tooltip and id
 * properties plus a string-keyed extension map. Controls with validation add a state that starts
 * as passed and a message that starts null. The text box and combo box each add a text that starts
 * empty. Visibility and uniqueId are optional properties that start unset.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

abstract class BeControl {
    val enabled = Property(true)
    val visible = OptProperty<ControlVisibility>()
    val tooltip = Property<String?>(null)
    val uniqueId = OptProperty<Int>()
    val controlId = Property("")

    /** Values attached to the control by key, see getOrCreateExtension. */
    val extensions = HashMap<String, Any>()
}

enum class ControlVisibility { Visible, Hidden, Collapsed }

abstract class BeControlWithValidation : BeControl() {
    val validationState = Property(ValidationStates.validationPassed)
    val validationMessage = Property<String?>(null)
}

enum class ValidationStates { validationPassed, validationWarning, validationError }

class BeTextBox : BeControlWithValidation() {
    val text = Property("")
}

class BeComboBox : BeControlWithValidation() {
    val text = Property("")
}

class BeSpacer : BeControl()
