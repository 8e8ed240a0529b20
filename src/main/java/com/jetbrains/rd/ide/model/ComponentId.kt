/*
 * Component ids are a plain string id, a tool-window string id, or a composite of an optional
 * owner id and an optional path of child ids.
 */
package com.jetbrains.rd.ide.model

abstract class ComponentId

data class UIElementId(val id: String) : ComponentId()

data class CompositeUIElementId(val ownerId: ComponentId?, val pathToChild: List<UIElementId>?) : ComponentId()

data class ToolWindowComponentId(val id: String) : ComponentId()
