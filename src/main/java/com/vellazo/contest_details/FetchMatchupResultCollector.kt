/*
 * Forwards each emitted matchup result into the view model's matchup state on the given
 * dispatcher, replacing the previous value.
 */
package com.vellazo.contest_details

import com.vellazo.common.Async
import com.vellazo.matchup.TopLevelMatchupType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class FetchMatchupResultCollector<T>(
    private val dispatcher: CoroutineDispatcher,
    private val model: TopLevelContestDetailsViewModel
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        return withContext(dispatcher) {
            // Only Async itself is checked at runtime, because its type argument is erased.
            val response = value as Async<TopLevelMatchupType>
            model.topLevelMatchupType.value = response
        }
    }
}
