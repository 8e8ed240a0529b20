package com.jetbrains.rd.ui.icons

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeIcon
import java.util.WeakHashMap
import javax.swing.Icon
import javax.swing.ImageIcon

/** Turns the icons of the model into Swing icons, loaded from the class path once. */
class RdIconHost private constructor() {
    private val icons = HashMap<BeIcon, Icon?>()

    fun toIcon(icon: BeIcon?): Icon? =
        icon?.let { icons.getOrPut(it) { RdIconHost::class.java.getResource(it.path)?.let(::ImageIcon) } }

    companion object {
        private val instances = WeakHashMap<Project, RdIconHost>()
        fun getInstance(project: Project): RdIconHost = instances.getOrPut(project) { RdIconHost() }
    }
}
