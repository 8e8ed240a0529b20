/*
 * Records UI events into a shared event log, stamping each with this holder's fixed source and the
 * control's hierarchy id resolved against logOwner.
 */
package com.jetbrains.rd.ui.bindable

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeData
import com.jetbrains.ide.model.uiautomation.BeEvent
import com.jetbrains.ide.model.uiautomation.BeEventLog
import com.jetbrains.ide.model.uiautomation.BeEventSource
import com.jetbrains.ide.model.uiautomation.BeEventType
import com.jetbrains.rd.ui.bedsl.util.BeUtil

data class EventLogHolder(val eventLog: BeEventLog, val parentHierarchyId: String? = null, val logOwner: BeControl, private val source: BeEventSource) {
    fun addEvent(beEventType: BeEventType, model: BeControl, data: BeData) {
        // If no hierarchy id can be resolved for the model relative to logOwner, the method
        // returns and the event is dropped without any error.
        val hierarchyId = with(BeUtil) { model.getHierarchyId(logOwner) } ?: return
        eventLog.events.add(BeEvent(beEventType, hierarchyId, source, data))
    }
}
