/*
 * Checks the bedsl helpers on plain model objects that have no view: adding elements to a grid,
 * making labels from strings, attaching validation rules to text controls, and building margins.
 * Validation rules are tied to a lifetime. The tests read validationState and validationMessage
 * right after setting the text, so each rule is expected to react synchronously to every change
 * and to stop once its lifetime terminates.
 */
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bedsl.extensions.withValidationRule
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class BeDslTest {
    @Test
    fun `addElement appends to the grid's items and getBeLabel makes a visible label of the text`() {
        val first = BeLabel("first")
        val label = "second".getBeLabel()
        val grid = BeGrid().addElement(first).addElement(label, BeSizingType.Fill)
        // addElement is expected to leave items set, with each item wrapping its control in
        // control, in the order the elements were added.
        assertEquals(listOf(first, label), grid.items.valueOrNull!!.map { it.control })
        // The second element was added with Fill, so its size unit is Fill; the first was added
        // with no sizing argument.
        assertEquals(BeSizingType.Fill, grid.items.valueOrNull!![1].size.unit)
        assertEquals("second", label.text.valueOrNull)
        assertEquals(ControlVisibility.Visible, label.visible.valueOrNull)
    }

    @Test
    fun `a validation rule marks an invalid value and clears the mark for a valid one`() {
        val lifetime = LifetimeDefinition()
        val textBox = BeTextBox().withValidationRule(lifetime, { value: String -> value.isNotEmpty() }, "required", shouldBeGuarded = false)
        textBox.text.set("x")
        assertEquals(ValidationStates.validationPassed, textBox.validationState.value)
        textBox.text.set("")
        assertEquals(ValidationStates.validationError, textBox.validationState.value)
        assertEquals("required", textBox.validationMessage.value)
        textBox.text.set("y")
        assertEquals(ValidationStates.validationPassed, textBox.validationState.value)
        // Once the lifetime terminates, the rule stops running. An empty value then sets no error,
        // and the state stays at the last result, validationPassed.
        lifetime.terminate()
        textBox.text.set("")
        assertEquals(ValidationStates.validationPassed, textBox.validationState.value)
    }

    @Test
    fun `every rule added to a control is checked, on combo boxes too`() {
        val lifetime = LifetimeDefinition()
        val comboBox = BeComboBox()
            .withValidationRule(lifetime, { value: String -> value.isNotEmpty() }, "required", shouldBeGuarded = false)
            .withValidationRule(lifetime, { value: String -> if (value.length > 3) "too long" else null }, false, ValidationStates.validationWarning)
        // "long" has four characters, so it passes the first rule and fails the second. The
        // warning and its message are what remain.
        comboBox.text.set("long")
        assertEquals(ValidationStates.validationWarning, comboBox.validationState.value)
        assertEquals("too long", comboBox.validationMessage.value)
    }

    @Test
    fun `a margin is empty only when no side has a unit`() {
        with(BeMarginsBuilder()) {
            // A single None argument gives a margin that is empty.
            assertTrue(margin(BeMarginType.None).isEmpty)
            // One OnePx side out of four is enough to make the margin non-empty.
            assertFalse(margin(BeMarginType.None, BeMarginType.None, BeMarginType.None, BeMarginType.OnePx).isEmpty)
            assertFalse(margin(left = 2).isEmpty)
            // A side given as a number gets that size with the OnePx type: top = 2 gives
            // BeMarginItem(OnePx, 2).
            assertEquals(BeMarginItem(BeMarginType.OnePx, 2), margin(top = 2).top)
            // The right side of checkBoxSizeMargin has the None type with size 1.
            assertEquals(BeMarginItem(BeMarginType.None, 1), checkBoxSizeMargin.right)
        }
    }
}
