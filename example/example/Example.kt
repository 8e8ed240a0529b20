// The host's part, and no more: builds a few model controls, calls the library's jobs on them and prints each result.
package example

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.*
import com.jetbrains.rd.actions.isSingleFirstLetter
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.platform.util.getLogger
import com.jetbrains.rd.platform.util.infoBracket
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bedsl.extensions.withValidationRule
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.getHierarchyId
import com.jetbrains.rd.ui.bindable.BeHintViewBuilder
import com.jetbrains.rd.ui.bindable.EventLogHolder
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.NavigateOnDoubleClickListener
import com.jetbrains.rd.ui.bindable.views.listControl.TreeGridUserObject
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.MouseEvent
import java.util.EnumSet
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

/**
 * An anonymous Project with nothing overridden, passed to the hint builder and the cell renderer.
 */
private val project = object : Project {}

/**
 * Catches Throwable rather than Exception, so an Error such as a LinkageError thrown by a job is
 * printed as FAILED and the following jobs still run.
 */
private fun tryJob(name: String, job: () -> Any?) = try {
    println("$name: ${job()}")
} catch (e: Throwable) {
    println("$name FAILED: $e (cause: ${e.cause})")
}

/**
 * Everything runs on the event dispatch thread because it creates and drives Swing components;
 * invokeAndWait blocks until the block finishes.
 */
fun main() = SwingUtilities.invokeAndWait {
    val lifetime = LifetimeDefinition()

    // addElement returns the grid, so the two calls chain. The label gets the default sizing and
    // the text box fills the remaining space.
    val grid = BeGrid().addElement("Name".getBeLabel()).addElement(BeTextBox(), BeSizingType.Fill)
    // descendants walks the grid's items depth first, so the first one is the label; the cast
    // throws ClassCastException if getBeLabel yields anything other than a BeRichText.
    println("grid: ${grid.items.valueOrNull?.size} elements, label text '${(grid.descendants().first() as BeRichText).text.valueOrNull}'")

    // single throws if the grid holds no text box or more than one.
    val textBox = grid.descendants().filterIsInstance<BeTextBox>().single()
    // Both the rule and its subscription are tied to lifetime, which main terminates at the end.
    textBox.withValidationRule(lifetime, { value: String -> value.isNotEmpty() }, "Name is required", shouldBeGuarded = true)
    textBox.text.set("Ada")
    println("validation of 'Ada': ${textBox.validationState.value} ${textBox.validationMessage.value}")
    // Setting an empty value after 'Ada' is a real change, so the rule sees the empty string.
    textBox.text.set("")
    println("validation of '': ${textBox.validationState.value} ${textBox.validationMessage.value}")

    println("hierarchy id of the text box in the grid: ${textBox.getHierarchyId(grid)}")
    val log = BeEventLog()
    // The event is logged against the grid as owner, with the text box as the component and an
    // empty data value.
    EventLogHolder(log, logOwner = grid, source = BeEventSource.User).addEvent(BeEventType.ValueChanged, textBox, BeData(""))
    println("event log: ${log.events.toList()}")

    val margins = BeMarginsBuilder()
    // with brings the builder's margin function and treeLineMargin into scope.
    with(margins) {
        println("margins: none is empty ${margin(BeMarginType.None).isEmpty}, tree line margin is empty ${treeLineMargin.isEmpty}")
    }

    val line = BeTreeGridLine(listOf(BeLabel("line")))
    // The handler prints when the double-click listener below fires the signal.
    line.signal.advise(lifetime) { println("line signal fired") }
    val root = DefaultMutableTreeNode("root").apply { add(DefaultMutableTreeNode("child")) }
    val tree = BeTree(lifetime, DefaultTreeModel(root), false, BeTreeGrid())
    // The tree sits in no window, so it is given bounds by hand; without them the row bounds and
    // the mouse hit below have no geometry.
    tree.setBounds(0, 0, 200, 100)
    NavigateOnDoubleClickListener(DoubleClickBehavior.NAVIGATE) { line.signal.fire() }.installOn(tree)
    // getRowBounds returns null for a row that is not shown, which would throw on the next line.
    val rootBounds = tree.getRowBounds(0)
    // A synthetic double click, one pixel inside row 0: the arguments are no timestamp, button-1
    // modifier, click count 2, no popup trigger and button 1. dispatchEvent delivers it to the
    // tree's listeners synchronously.
    tree.dispatchEvent(MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK, rootBounds.x + 1, rootBounds.y + 1, 2, false, MouseEvent.BUTTON1))
    println("tree: ${tree.rowCount} rows shown, empty text '${tree.emptyText.text}'")

    val editorComponent = JPanel()
    // The frame is shown so that the hint has a visible window to attach to.
    val frame = JFrame("example").apply { contentPane = editorComponent; setSize(300, 200); isVisible = true }
    val hint = BeHint(BeLabel("a hint"), BeHintComponentContext(BePosition.BOTTOM, EnumSet.of(BeHintDisplayFlags.HideByEscape), 0))
    BeHintViewBuilder(hint, lifetime, Editor(editorComponent), project).setOnHintHiddenCallback { println("hint hidden") }.show()
    // The layered pane already holds the content pane, so a count above one means something more,
    // such as the hint, was added.
    println("hint shown in the window: ${frame.layeredPane.components.size > 1}")
    // Fires the hint's hidden signal directly instead of pressing Escape.
    hint.onHidden.fire()
    frame.dispose()

    // Takes lifetime, which main terminates last.
    getLogger<Range>().infoBracket(lifetime, "lifetime started", "lifetime ended")

    tryJob("shortcut A is a single first letter") { isSingleFirstLetter(KeyboardShortcut(KeyStroke.getKeyStroke('A'), null)) }
    tryJob("range (1, 3) shifted by 2") { Range(1, 3).shift(2).end }
    tryJob("range (1, 3) is valid") { Range(1, 3).isValid() }
    tryJob("tree grid user object") { TreeGridUserObject(LifetimeDefinition(), line) }
    tryJob("cell renderer") { RdCellRenderer(project, false, listOf(BeAlignment.Left)) }
    // Ends every subscription made on lifetime above, including the validation rule and the
    // line-signal handler.
    lifetime.terminate()
}
