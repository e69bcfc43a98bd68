/*
 * Snapshots the layout scope's current constraints as a raw set. The first snapshot seeds both the
 * start and end states, and each later one is offered to the channel for its reader.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.vellazo.contest_details

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

class ConstraintSetSubmitter(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        val cSet =
            RawConstraintSet(scope.containerObject.clone())
        // The first set seeds both states; later sets are sent to the channel
        if (start.value != null && end.value != null) {
            // trySend never suspends; if the channel cannot accept the set, that set is dropped.
            channel.trySend(cSet)
        } else {
            start.value = cSet
            end.value = start.value
        }
    }
}
