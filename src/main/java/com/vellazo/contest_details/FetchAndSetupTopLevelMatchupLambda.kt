/*
 * Loads the matchup for the view model. A null or empty id stores a Fail built from an
 * IllegalStateException. Otherwise, the repository's matchup flow is collected into the view
 * model's state through a collector running on the IO dispatcher.
 */
package com.vellazo.contest_details

import androidx.lifecycle.viewModelScope
import com.vellazo.common.Async
import com.vellazo.common.ErrorEntity
import com.vellazo.common.Fail
import com.vellazo.matchup.TopLevelMatchupType
import kotlinx.coroutines.Dispatchers

internal class FetchAndSetupTopLevelMatchupLambda(
    private val matchupId: String?,
    private val model: TopLevelContestDetailsViewModel
) {

    suspend fun run() {
        when {
            matchupId.isNullOrEmpty() -> {
                val message = "MatchID not supplied to the TopLevelContestDetailsViewModel"
                model.topLevelMatchupType.value =
                    Fail(IllegalStateException(message), ErrorEntity.Generic(message, IllegalStateException(message)))
            }
            else -> {
                val collector = FetchMatchupResultCollector<Async<TopLevelMatchupType>>(Dispatchers.IO, model)
                // Because collect suspends for as long as the flow emits, run returns only when
                // the flow completes.
                model.contestRepository.findAndSubTopLevelMatchup(scope = model.viewModelScope, matchupId = matchupId).collect(collector)
            }
        }
    }
}
