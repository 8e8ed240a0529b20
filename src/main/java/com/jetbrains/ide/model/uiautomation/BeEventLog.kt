/*
 * An event log is a viewable list of events. Each event pairs a type and a source with the id of
 * the component it concerns and a data value that may be null.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.ComponentId
import com.jetbrains.rd.util.reactive.ViewableList

class BeEventLog {
    val events = ViewableList<BeEvent>()
}

data class BeEvent(val type: BeEventType, val id: ComponentId, val source: BeEventSource, val data: BeData)

enum class BeEventType { Click, ValueChanged }

enum class BeEventSource { User, Program }

data class BeData(val value: String?)
