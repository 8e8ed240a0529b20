package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeAbstractLabel
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.platform.util.TreeTraverse

private fun BeControl.children(): Sequence<BeControl> = when (this) {
    is BeGrid -> items.valueOrNull.orEmpty().asSequence().map { it.control }
    is BeTreeGridLine -> columnElements.asSequence()
    is BeButton -> sequenceOf(content)
    else -> emptySequence()
}

/** The controls under this one, depth first. */
fun BeControl.descendants(): Sequence<BeControl> = TreeTraverse.descendantsDfs(this) { children() }

fun <T> BeControl.descendantsOfType(cls: Class<T>): Sequence<T> = descendants().filterIsInstance(cls)

/** The texts of this control and the controls under it, joined with [separator] after [prefix]. */
fun BeControl.contentToString(separator: String, prefix: String): String =
    TreeTraverse.thisAndDescendantsDfs(this) { children() }
        .filterIsInstance<BeAbstractLabel>()
        .mapNotNull { it.text.valueOrNull }
        .joinToString(separator, prefix)

/** The value kept on this control under [key], made by [create] the first time. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> BeControl.getOrCreateExtension(key: String, create: () -> T): T = extensions.getOrPut(key, create) as T
