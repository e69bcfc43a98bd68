/*
 * Draws the matchup details banner for a contest: a fixed-height header with a top bar and, once
 * the details have loaded, the two participants. The composable takes an Async details state and
 * picks a team-versus-team or player-versus-player layout from the loaded value's subtype. Back
 * clicks are passed up through onBackClick, and the versus control is shown but made
 * non-clickable.
 */
package com.vellazo.contest_details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.vellazo.common.Async
import com.vellazo.common.Success
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.contests.matchuptype.MatchupBannerPlayerParticipants
import com.vellazo.core.designsystem.component.contests.matchuptype.MatchupBannerTeamParticipants
import com.vellazo.core.designsystem.theme.onPrimaryColor
import com.vellazo.core.designsystem.theme.primaryColor

// Fake team-versus-team details, used as the default banner state for previews.
private lateinit var fakeTvtDetails: TopLevelContestDetailsViewModel.MatchupDetailsState.TeamVTeam

// Matchup banner: the top bar followed by the team or player participants.
@Preview
@Composable
private fun MatchupBanner(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit = {},
    detailsState: Async<TopLevelContestDetailsViewModel.MatchupDetailsState> = Success(
        fakeTvtDetails,
    ),
) {
    // The height stays at 276 dp whatever the state, so the banner keeps its size while the
    // details are still loading. The clip comes before the background so that the colour is
    // painted inside the rounded bottom corners; swapping the two would paint a square background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(276.dp)
            .clip(RoundedCornerShape(bottomEnd = 25.dp, bottomStart = 25.dp))
            .background(primaryColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LucraTopAppBar(
            modifier = Modifier,
            title = "MATCHUP DETAILS",
            elevation = 2.dp,
            navigationIconColor = onPrimaryColor(),
            onBackClick = onBackClick,
        )
        // When the state is not yet successful, for example while loading or after a failure, only
        // the top bar is drawn inside the coloured area.
        if (Async.isSuccessful(detailsState)) {
            // The `!!` relies on the success check above to ensure that the Async holds a value.
            val detailStateUnwrapped = detailsState()!!

            // The when is used as a statement, so any state subtype not matched below adds nothing
            // under the top bar.
            when (detailStateUnwrapped) {
                is TopLevelContestDetailsViewModel.MatchupDetailsState.TeamVTeam -> {
                    // The participants' usernames and their teams come straight from the loaded
                    // team-versus-team state.
                    MatchupBannerTeamParticipants(
                        modifier = Modifier,
                        onVersusClick = {},
                        isVersusClickable = false,
                        firstParticipantUsername = detailStateUnwrapped.firstUsername,
                        secondParticipantUsername = detailStateUnwrapped.secondUsername,
                        firstTeam = detailStateUnwrapped.firstTeam,
                        secondTeam = detailStateUnwrapped.secondTeam,
                    )
                }

                is TopLevelContestDetailsViewModel.MatchupDetailsState.PlayerVPlayer -> {
                    // This is the same layout as the team case, with players in place of teams.
                    MatchupBannerPlayerParticipants(
                        modifier = Modifier,
                        onVersusClick = { },
                        isVersusClickable = false,
                        firstParticipantUsername = detailStateUnwrapped.firstUsername,
                        secondParticipantUsername = detailStateUnwrapped.secondUsername,
                        firstPlayer = detailStateUnwrapped.firstPlayer,
                        secondPlayer = detailStateUnwrapped.secondPlayer,
                    )
                }
            }
        }
    }
}
