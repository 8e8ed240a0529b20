package com.jetbrains.rd.ui.bedsl.extensions

import com.intellij.util.ui.JBScalableIcon
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import kotlin.reflect.KClass

interface IValidationRule<T> {
    val state: ValidationStates

    /** The error message for [value], or null when it is valid. */
    fun validate(value: T): String?
}

class CustomValidationRule<T>(
    private val validator: (T) -> String?,
    override val state: ValidationStates,
    val icon: JBScalableIcon?,
    val guarded: Boolean
) : IValidationRule<T> {
    override fun validate(value: T): String? = validator(value)
}

/** A property of a control with the class of its values. */
class BeValueProperty<T>(val property: IProperty<T>, val valueClass: KClass<*>)

val BeTextBox.wrappedProperty: BeValueProperty<*> get() = BeValueProperty(text, String::class)

val BeComboBox.wrappedProperty: BeValueProperty<*> get() = BeValueProperty(text, String::class)

/** Checks each new value of the control's property against [rules]; the first rule that fails sets the control's state and message. */
class ValidationRules(private val control: BeControlWithValidation, propertyGetter: (Any) -> BeValueProperty<*>, lifetime: Lifetime) {
    val rules = ArrayList<IValidationRule<*>>()

    init {
        propertyGetter(control).property.change.advise(lifetime) { validate(it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun validate(value: Any?) {
        for (rule in rules) {
            val message = (rule as IValidationRule<Any?>).validate(value) ?: continue
            control.validationState.set(rule.state)
            control.validationMessage.set(message)
            return
        }
        control.validationState.set(ValidationStates.validationPassed)
        control.validationMessage.set(null)
    }

    companion object {
        const val validationRulesKey = "ValidationRules"
    }
}
