/*
 * Writes every user result from the collected flow straight into the view model's current-user
 * state, with no dispatcher switch.
 */
package com.vellazo.contest_details

import com.vellazo.LucraUser
import com.vellazo.common.Async
import kotlinx.coroutines.flow.FlowCollector

internal class FetchUserCollector(private val model: TopLevelContestDetailsViewModel) : FlowCollector<Async<LucraUser>> {
    override suspend fun emit(response: Async<LucraUser>) {
        model.currentUser.value = response
    }
}
