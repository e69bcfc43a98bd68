/*
 * Turns each result of an accept-contest flow into view-model state on the given dispatcher. It
 * first hides the share prompt and clears the loading text, then sets the dialog to accepted or
 * failed.
 */
package com.vellazo.contest_details

import com.vellazo.apollo.api.extensions.asApolloErrorsException
import com.vellazo.common.Async
import com.vellazo.core.designsystem.component.dialog.ContestDetailsDialog
import com.vellazo.events.Event
import com.vellazo.matchup.TopLevelMatchupType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class AcceptContestResultCollector<T>(
    private val dispatcher: CoroutineDispatcher,
    private val model: TopLevelContestDetailsViewModel,
    private val topLevelMatchupType: TopLevelMatchupType
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        return withContext(dispatcher) {
            val response = value as Async<*>
            model.showShareContest = false
            model.actionLoadingText = null
            // A successful response alone is not enough, because the payload must also equal true.
            // Only then is a contest-created event emitted with the matchup type's id, before the
            // accepted dialog is chosen.
            model.dialogState = if (Async.isSuccessful(response) && response.invoke() == true) {
                model.eventService.emitEvent(Event.SportsContestCreated(topLevelMatchupType.id))
                ContestDetailsDialog.ContestAccepted
            } else {
                Timber.e(Async.asFail(response)?.error, "Unable to accept matchup!")
                // The message from the failure's Apollo errors exception is preferred; with no
                // failure or no message, the fixed text is used.
                val message = Async.asFail(response)?.error?.asApolloErrorsException()?.message ?: "Failed to accept matchup."
                ContestDetailsDialog.FailedToAccept(message)
            }
        }
    }
}
