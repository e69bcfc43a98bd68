/*
 * Converts a stream of Async<String> results into plain strings by wrapping the downstream
 * collector, so each upstream value is unwrapped as it passes through.
 */
package com.vellazo.contest_details

import com.vellazo.common.Async

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReferralLinkFlow(private val source: Flow<Async<String>>) : Flow<String> {
    /**
     * Each call to collect starts a new collection of source; nothing is buffered or shared
     * between collectors.
     */
    override suspend fun collect(collector: FlowCollector<String>) =
        source.collect(Collector(collector))

    private class Collector(
        private val collector: FlowCollector<String>
    ) : FlowCollector<Async<String>> {

        // Emits the loaded link, or an empty string when no value is available.
        override suspend fun emit(value: Async<String>) =
            collector.emit(value() ?: "")
    }
}
