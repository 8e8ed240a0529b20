// Stand-in for the IDE platform's shortcuts and data keys (stubs/, not the real platform).
package com.intellij.openapi.actionSystem

import java.util.Optional
import javax.swing.KeyStroke

abstract class Shortcut

class KeyboardShortcut(val firstKeyStroke: KeyStroke, secondKeyStroke: KeyStroke?) : Shortcut() {
    private val second = Optional.ofNullable(secondKeyStroke)

    /** May be null; typed as the host's Java getter types it. */
    val secondKeyStroke get() = second.orElse(null)
}

/** Answers the host's requests for data by id. */
interface DataProvider {
    fun getData(dataId: String): Any?
}

class DataKey<T>(val name: String) {
    fun `is`(dataId: String): Boolean = name == dataId
}

object LangDataKeys {
    val NO_NEW_ACTION = DataKey<Boolean>("NO_NEW_ACTION")
}
