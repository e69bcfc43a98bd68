/*
 * Holds the state helpers and event handlers for the top-level contest details screen, which draws
 * a matchup banner and sends user actions to TopLevelContestDetailsViewModel. Each helper reads or
 * writes the value of a Compose State or MutableState. Accepting a contest works in two steps: a
 * deferred action is stored in afterLocationPermitted, then showLocationPermission is set to true.
 * Nothing in this file runs that stored action; accepting happens only when some other code calls
 * it later.
 */
package com.vellazo.contest_details

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.vellazo.common.Async
import com.vellazo.core.designsystem.theme.backgroundColor

// State readers and writers used by the top-level contest details screen.

internal fun matchupDetailsStateValue(
    matchupDetailsState: State<Async<TopLevelContestDetailsViewModel.MatchupDetailsState>>,
): Async<TopLevelContestDetailsViewModel.MatchupDetailsState> = matchupDetailsState.value

internal fun inviteLinkValue(inviteLink: State<String>): String = inviteLink.value

private fun showLocationPermissionValue(showLocationPermission: MutableState<Boolean>): Boolean =
    showLocationPermission.value

private fun setShowLocationPermission(showLocationPermission: MutableState<Boolean>, value: Boolean) {
    showLocationPermission.value = value
}

private fun afterLocationPermittedValue(afterLocationPermitted: MutableState<() -> Unit>): () -> Unit =
    afterLocationPermitted.value

private fun setAfterLocationPermitted(afterLocationPermitted: MutableState<() -> Unit>, value: () -> Unit) {
    afterLocationPermitted.value = value
}

// Content of the screen for a given minimum height: a full-width constraint layout on the
// style guide background.
@Composable
private fun MatchupDetailsContent(
    onBackClick: (Boolean) -> Unit,
    viewModel: TopLevelContestDetailsViewModel,
    matchupDetailsState: State<Async<TopLevelContestDetailsViewModel.MatchupDetailsState>>,
    height: Dp,
) {
    // heightIn sets only a minimum, so the layout is at least height tall and can grow when the
    // banner needs more room.
    ConstraintLayout(
        modifier = Modifier
            .background(backgroundColor())
            .fillMaxWidth()
            .heightIn(min = height),
    ) {
        val banner = createRef()
        // Reading the State value during composition subscribes this composable, so the banner
        // recomposes whenever the matchup state changes; the banner's back click always passes
        // false.
        MatchupBanner(
            modifier = Modifier.constrainAs(banner) { top.linkTo(parent.top) },
            onBackClick = { onBackClick(false) },
            detailsState = matchupDetailsStateValue(matchupDetailsState),
        )
    }
}

// Accepting the contest first asks for the location permission; the accept runs once it is granted.
private fun onAcceptContestClicked(
    viewModel: TopLevelContestDetailsViewModel,
    context: Context,
    afterLocationPermitted: MutableState<() -> Unit>,
    showLocationPermission: MutableState<Boolean>,
) {
    // The lambda is stored, not run here; when invoked it clears the alert before calling
    // acceptContestClicked with the captured context.
    setAfterLocationPermitted(afterLocationPermitted) {
        viewModel.clearAlert()
        viewModel.acceptContestClicked(context)
    }
    // The flag is raised only after the action is stored, so whenever it reads true the stored
    // action is this accept action.
    setShowLocationPermission(showLocationPermission, true)
}

/**
 * Forwards the share items to the view model without changing them.
 */
private fun onShareMatchup(viewModel: TopLevelContestDetailsViewModel, shareItems: List<Any>) {
    viewModel.shareMatchup(shareItems)
}

private fun onUserActionClicked(
    viewModel: TopLevelContestDetailsViewModel,
    userAction: TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup,
) {
    viewModel.userActionClicked(userAction)
}
