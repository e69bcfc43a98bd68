/*
 * Renders the action area of a matchup's details screen from a state object and hands each tap to
 * the view model or to matchupActionClick. The state's two flags choose the single primary button,
 * and its list of user actions drives a centred row of smaller buttons. The composable keeps no
 * state of its own.
 */
package com.vellazo.contest_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.button.LucraTextButton
import com.vellazo.core.designsystem.component.dialog.ContestDetailsDialog

// Shows the accept or invite button and the per-user action buttons for a matchup.
@Composable
private fun MatchupActionButtons(

    unwrappedDetailsState: TopLevelContestDetailsViewModel.MatchupDetailsState,
    viewModel: TopLevelContestDetailsViewModel,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // canAccept is checked first, so when both flags are true only the accept button shows;
        // when neither is true, no primary button is drawn.
        if (unwrappedDetailsState.canAccept) {
            // The tap only sets the AcceptThisContest dialog on the view model; nothing is
            // accepted directly here.
            LucraTextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                text = "ACCEPT MATCHUP",
                onClick = { viewModel.setDialog(ContestDetailsDialog.AcceptThisContest) }
            )
        } else if (unwrappedDetailsState.canSendInvites) {
            LucraTextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                text = "SEND MORE INVITES",
                onClick = { viewModel.toggleShowShare() }
            )
        }

        // Skipping the Row on an empty list means no empty full-width row is laid out.
        if (unwrappedDetailsState.userActionsForMatchup.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // chunked(2) splits five actions into chunks of 2, 2 and 1, but every chunk emits
                // into this same Row, so all five buttons sit side by side in list order.
                unwrappedDetailsState.userActionsForMatchup
                    .chunked(2).forEach { twoButtons ->
                        twoButtons.forEach {
                            // Each button's lambda captures its own action, so matchupActionClick
                            // receives the action that was tapped.
                            MatchupUserActionButton(
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .padding(horizontal = 8.dp),
                                matchup = it,
                                onClick = {
                                    matchupActionClick(viewModel, it)
                                }
                            )
                        }
                    }
            }
        }

    }
}
