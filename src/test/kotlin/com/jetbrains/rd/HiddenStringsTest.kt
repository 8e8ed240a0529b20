/*
 * Tests that pin how several library calls behave. The shortcut checks throw NoSuchMethodError,
 * and a shifted range keeps its start and end while its equality and validity checks throw
 * LinkageError. Constructing a tree-grid user object, a cell renderer or a button renderer throws
 * LinkageError, as does asking a cell editor for its component.
 */
package com.jetbrains.rd

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.actions.isSingleFirstLetter
import com.jetbrains.rd.actions.isUpperLetter
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.ui.bindable.views.listControl.TreeGridUserObject
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeButtonRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellEditor
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.JTable
import javax.swing.KeyStroke
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/** The jobs that read strings this source keeps hidden fail as they really do. */
class HiddenStringsTest {
    /**
     * An anonymous Project with nothing overridden, enough for the constructors under test.
     */
    private val project = object : Project {}

    @Test
    fun `shortcut checks fail to link their hidden bootstrap`() {
        // A plain 'A' keystroke with no second stroke.
        val shortcut = KeyboardShortcut(KeyStroke.getKeyStroke('A'), null)
        // NoSuchMethodError is the narrower LinkageError subclass; both checks are expected to
        // throw it.
        assertFailsWith<NoSuchMethodError> { isSingleFirstLetter(shortcut) }
        assertFailsWith<NoSuchMethodError> { isUpperLetter(shortcut) }
    }

    @Test
    fun `a range shifts, but its checks fail on the hidden table`() {
        // Shifting moves both ends: (1, 3) shifted by 2 gives (3, 5).
        val shifted = Range(1, 3).shift(2)
        assertEquals(3 to 5, shifted.start to shifted.end)
        // Even equals against the same bounds throws rather than returning true.
        assertFailsWith<LinkageError> { shifted.equals(Range(3, 5)) }
        assertFailsWith<LinkageError> { Range(1, 3).isValid() }
        // Also covers the shared invalidRange instance.
        assertFailsWith<LinkageError> { Range.invalidRange.isNormalized() }
    }

    @Test
    fun `a tree grid user object fails on its hidden table`() {
        // The failure is expected on construction, before the line or the fresh lifetime is used.
        assertFailsWith<LinkageError> { TreeGridUserObject(LifetimeDefinition(), BeTreeGridLine(listOf(BeLabel("line")))) }
    }

    @Test
    fun `the cell renderers and editors fail on their hidden tables`() {
        assertFailsWith<LinkageError> { RdCellRenderer(project, false, listOf(BeAlignment.Left)) }
        assertFailsWith<LinkageError> { BeButtonRenderer(project) }
        // Building the editor itself succeeds; only the call below is expected to throw.
        val editor = RdCellEditor(project, null, listOf(BeAlignment.Left))
        // Requests the editor component for a button value in a selected cell at row 0, column 0
        // of an empty table.
        assertFailsWith<LinkageError> { editor.getTableCellEditorComponent(JTable(), BeButton(BeLabel("ok")), true, 0, 0) }
    }
}
