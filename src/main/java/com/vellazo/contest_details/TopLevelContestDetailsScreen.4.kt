/*
 * Renders two pieces of the contest details screen: a flat button labelled from a matchup user
 * action, and a stat row that colors each side by its win state and then picks a team or player
 * layout. Both read values from the view model's MatchupDetailsState and keep no state of their
 * own. The button reports presses to its caller.
 */
package com.vellazo.contest_details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.button.LucraFlatButton
import com.vellazo.core.designsystem.component.contests.matchuptype.PlayerVPlayerTopLevelMatchupStatRowDetails
import com.vellazo.core.designsystem.theme.bright_Orange
import com.vellazo.core.designsystem.theme.error_Light
import com.vellazo.core.designsystem.theme.live_Game_Green
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.white
import com.vellazo.matchup.sports_impl.SportsInterval
import com.vellazo.sports_contests.WinState

/**
 * The click passes back the same action value the label was built from, so the caller decides what
 * each press does.
 */
@Composable
private fun MatchupUserActionButton(
    modifier: Modifier = Modifier,
    userActionForMatchup: TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup,
    onBackClick: (TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup) -> Unit,
) {
    // This when is used as a value and has no else branch, so it must cover every action, and a
    // new action needs a label here before the code compiles.
    val text = when (userActionForMatchup) {
        TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP -> {
            "CREATE SIMILAR"
        }
        TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup.CANCEL_MATCHUP -> {
            "CANCEL MATCHUP"
        }
        TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup.CREATE_ANOTHER_MATCHUP -> {
            "CREATE ANOTHER MATCHUP"
        }
    }
    LucraFlatButton(
        modifier = modifier,
        text = text,
        textColor = onBackgroundColor(white),
        onClick = {
            onBackClick(userActionForMatchup)
        },
    )
}

@Composable
internal fun MatchupStatRow(
    unwrappedDetailsState: TopLevelContestDetailsViewModel.MatchupDetailsState,
    enableSpread: Boolean,
    modifier: Modifier = Modifier,
) {
    // Each side is colored on its own. Win gives green, Loss gives the error color, and any other
    // state falls to orange through onBackgroundColor. For example, a first user at Win and a
    // second at Loss get green and the error color.
    val firstTeamColorDetails = when (unwrappedDetailsState.firstUserWinState) {
        WinState.Win -> live_Game_Green
        WinState.Loss -> error_Light
        else -> onBackgroundColor(bright_Orange)
    }
    val secondTeamColorDetails = when (unwrappedDetailsState.secondUserWinState) {
        WinState.Win -> live_Game_Green
        WinState.Loss -> error_Light
        else -> onBackgroundColor(bright_Orange)
    }
    when (unwrappedDetailsState) {
        is TopLevelContestDetailsViewModel.MatchupDetailsState.TeamVTeam -> {
            // Only the team layout adds fillMaxWidth and 16dp padding on top of the caller's
            // modifier. The player layout below receives the modifier unchanged.
            TeamVTeamStatRow(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                state = unwrappedDetailsState,
                enableSpread = enableSpread,
                firstTeamColorDetails = firstTeamColorDetails,
                secondTeamColorDetails = secondTeamColorDetails,
            )
        }
        is TopLevelContestDetailsViewModel.MatchupDetailsState.PlayerVPlayer -> {
            // Each side's metric, line value and schedule come from its compat wager. The interval
            // is always SportsInterval.beginning, whatever the state holds.
            PlayerVPlayerTopLevelMatchupStatRowDetails(
                firstMatchupItem = unwrappedDetailsState.firstPlayer,
                firstWager = unwrappedDetailsState.firstWagerCompat.metric,
                firstLine = unwrappedDetailsState.firstWagerCompat.metricValue,
                firstSchedule = unwrappedDetailsState.firstWagerCompat.schedule,
                secondMatchupItem = unwrappedDetailsState.secondPlayer,
                secondWager = unwrappedDetailsState.secondWagerCompat.metric,
                secondLine = unwrappedDetailsState.secondWagerCompat.metricValue,
                secondSchedule = unwrappedDetailsState.secondWagerCompat.schedule,
                interval = SportsInterval.beginning,
                modifier = modifier,
                firstTeamColorDetails = firstTeamColorDetails,
                secondTeamColorDetails = secondTeamColorDetails,
            )
        }
    }
}
