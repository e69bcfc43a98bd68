/*
 * Events the SDK tells the host about, through one flow that the host collects.
 */
package com.vellazo.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

sealed class Event {
    data class SportsContestCreated(val id: String) : Event()
}

class EventService {
    private val mutableEvents = MutableSharedFlow<Event>(extraBufferCapacity = 16)
    val events: SharedFlow<Event> = mutableEvents

    suspend fun emitEvent(event: Event) = mutableEvents.emit(event)
}
