/*
 * Maps each result of a cancel-contest flow onto the view model, on the given dispatcher. Success
 * shows the canceled dialog, while failure logs the error and shows the failed-to-cancel dialog.
 */
package com.vellazo.contest_details

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.core.designsystem.component.dialog.ContestDetailsDialog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class CancelContestResultCollector<T>(
    private val dispatcher: CoroutineDispatcher,
    private val model: TopLevelContestDetailsViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        return withContext(dispatcher) {
            // The cast throws if a value that is not Async arrives.
            val response = value as Async<*>
            when (response) {
                is Success -> {
                    model.actionLoadingText = null
                    model.dialogState = ContestDetailsDialog.ContestHasBeenCanceled
                }
                is Fail -> {
                    model.actionLoadingText = null
                    Timber.e(response.error, "Unable to cancel matchup")
                    model.dialogState = ContestDetailsDialog.FailedToCancel
                }
                else -> {}
            }
        }
    }
}
