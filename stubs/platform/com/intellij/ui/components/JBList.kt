// Stand-in for the IDE platform's list (stubs/, not the real platform).
package com.intellij.ui.components

import javax.swing.DefaultListModel
import javax.swing.JList

open class JBList<E> : JList<E>() {
    companion object {
        fun <T> createDefaultListModel(vararg items: T) = DefaultListModel<T>().apply { items.forEach(::addElement) }
    }
}
