// Stand-in for the IDE platform's tool window manager (stubs/, not the real platform): the host registers its tool windows.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.util.WeakHashMap
import javax.swing.JComponent

class ToolWindow(val id: String, val component: JComponent)

class ToolWindowManager private constructor() {
    private val toolWindows = HashMap<String, ToolWindow>()

    fun getToolWindow(id: String?): ToolWindow? = toolWindows[id]

    fun registerToolWindow(id: String, component: JComponent) = ToolWindow(id, component).also { toolWindows[id] = it }

    companion object {
        private val instances = WeakHashMap<Project, ToolWindowManager>()
        fun getInstance(project: Project): ToolWindowManager = instances.getOrPut(project) { ToolWindowManager() }
    }
}
