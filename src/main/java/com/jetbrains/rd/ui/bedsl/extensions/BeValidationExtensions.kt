/*
 * Attaches validation rules to combo boxes and text boxes. The Boolean overloads turn a predicate
 * into a function that returns the error message when the value fails and null when it passes.
 * They then delegate to the generic overload, which wraps that function in a CustomValidationRule
 * and passes it to tryAddRule. tryAddRule gets or creates the control's ValidationRules extension
 * under validationRulesKey and appends the rule, so repeated calls add up on one control. Every
 * overload returns the receiver, so calls can be chained.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.intellij.util.ui.JBScalableIcon
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.util.lifetime.Lifetime

fun BeComboBox.withValidationRule(lifetime: Lifetime, validate: (String) -> Boolean, errorMessage: String, shouldBeGuarded: Boolean, validationState: ValidationStates = ValidationStates.validationError, customIcon: JBScalableIcon? = null): BeComboBox
{
    // For example, if validate("") is false the function yields errorMessage, and if it is true it
    // yields null, which means no error.
    val errorMessageFunc = { value:String -> if (!validate(value)) errorMessage else null }
    return withValidationRule(lifetime, errorMessageFunc, shouldBeGuarded, validationState, customIcon)
}

/**
 * The explicit type arguments send this call to the generic overload with T = String, not back
 * into this BeComboBox extension with the same parameters.
 */
fun BeComboBox.withValidationRule(lifetime: Lifetime, validate: (String) -> String?, shouldBeGuarded: Boolean, validationState: ValidationStates = ValidationStates.validationError, customIcon: JBScalableIcon? = null): BeComboBox = withValidationRule<BeComboBox, String>(lifetime, validate, shouldBeGuarded, validationState, customIcon)

fun BeTextBox.withValidationRule(lifetime: Lifetime, validate: (String) -> Boolean, errorMessage: String, shouldBeGuarded: Boolean, validationState: ValidationStates = ValidationStates.validationError, customIcon: JBScalableIcon? = null): BeTextBox
{
    val errorMessageFunc = { value:String -> if (!validate(value)) errorMessage else null }
    return withValidationRule(lifetime, errorMessageFunc, shouldBeGuarded, validationState, customIcon)
}

fun BeTextBox.withValidationRule(lifetime: Lifetime, validate: (String) -> String?, shouldBeGuarded: Boolean, validationState: ValidationStates = ValidationStates.validationError, customIcon: JBScalableIcon? = null): BeTextBox = withValidationRule<BeTextBox, String>(lifetime, validate, shouldBeGuarded, validationState, customIcon)


fun <TControlType : BeControlWithValidation, T> TControlType.withValidationRule(lifetime: Lifetime, validate: (T) -> String?, shouldBeGuarded: Boolean, validationState: ValidationStates = ValidationStates.validationError, customIcon: JBScalableIcon? = null): TControlType
{
    // The rule records the chosen state, the optional icon and the guard flag along with the
    // validating function.
    val newRule = CustomValidationRule(validate, validationState, customIcon, shouldBeGuarded)
    return withValidationRule(lifetime, newRule)
}

fun <TControlType : BeControlWithValidation, T> TControlType.withValidationRule(lifetime: Lifetime, rule: IValidationRule<T>): TControlType
{
    // Controls that are neither BeComboBox nor BeTextBox get no rule, but the receiver is still
    // returned.
    tryAddRule(lifetime, rule)
    return this
}


// Adds the rule to the control's validation rules extension; only combo boxes and text boxes are handled.
private fun <T> BeControlWithValidation.tryAddRule(lifetime: Lifetime, rule: IValidationRule<T>)
{
    if (this is BeComboBox)
    {
        // The factory captures this call's lifetime. Its accessor requires the wrapped property to
        // hold String values and throws IllegalArgumentException for any other type.
        val validationRules = getOrCreateExtension(ValidationRules.validationRulesKey) {
            ValidationRules(this, { obj: Any ->
                val property = (obj as BeComboBox).wrappedProperty
                require(property.valueClass == String::class) { "Unexpected property type = ${property.valueClass}"}
                property as BeValueProperty<String>
            }, lifetime)
        }
        // The rule is appended to the control's shared list, so a second call adds a rule next to
        // the first.
        validationRules.rules.add(rule)
    }
    if (this is BeTextBox)
    {
        // The text box path mirrors the combo box path, including the String property check.
        val validationRules = getOrCreateExtension(ValidationRules.validationRulesKey) {
            ValidationRules(this, { obj: Any ->
                val property = (obj as BeTextBox).wrappedProperty
                require(property.valueClass == String::class) { "Unexpected property type = ${property.valueClass}"}
                property as BeValueProperty<String>
            }, lifetime)
        }
        validationRules.rules.add(rule)
    }
}
