/*
 * Renders the header row for a team-versus-team contest, picking one of two layouts from the
 * matchup's status indicator and live flag. All data comes from a single TeamVTeam value, which
 * defaults to fakeTvtDetails so the @Preview can render without any other state. Scores are drawn
 * in colors passed in by the caller, so the owner and opponent sides can be tinted independently,
 * while names and status labels use theme colors. Nothing is remembered between recompositions;
 * each call re-reads the details and rebuilds the row from scratch.
 */
package com.vellazo.contest_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.vellazo.common.formattedSpreadValue
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.FinishedResult
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.InProgress
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.WaitingToJoin
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.TeamVTeam
import com.vellazo.core.designsystem.component.text.TextAllCaps
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.h15Font
import com.vellazo.core.designsystem.theme.h2Font
import com.vellazo.core.designsystem.theme.h3Font
import com.vellazo.core.designsystem.theme.h4Font
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.live_Game_Green
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.tertiaryColor

// Team-versus-team stat row: once the matchup is live, in progress or finished it
// shows both team names with their scores and the live status or "FINAL" between
// them; otherwise it shows the team names and, optionally, the first team's spread.
@Preview
@Composable
private fun TeamVTeamStatRow(
    modifier: Modifier = Modifier.width(200.dp),
    details: TeamVTeam = fakeTvtDetails,
    enableSpread: Boolean = false,
    ownerScoreColor: Color = onBackgroundColor(),
    opponentScoreColor: Color = onBackgroundColor()
) {
    // InProgress and FinishedResult always get the score layout, but WaitingToJoin gets it only
    // when isLive is true. A WaitingToJoin matchup with isLive false, like any other indicator,
    // falls through to the names-only row in the else branch.
    if ((details.matchupStatusIndicator is WaitingToJoin && details.isLive)
        || details.matchupStatusIndicator is InProgress
        || details.matchupStatusIndicator is FinishedResult
    ) {
        Row(
            modifier = modifier
                .width(400.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Both team columns take weight 1f, so in the live case the three weighted children
            // split the row's width into equal thirds.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // uppercase() without a locale argument uses the invariant root locale, so team
                // names are upper-cased the same way whatever the device language is.
                Text(
                    text = details.firstTeam.name.uppercase(),
                    color = onBackgroundColor(),
                    textAlign = TextAlign.Center,
                    style = h6Font()
                )
                Text(
                    text = details.firstTeamMetricValue,
                    modifier = Modifier.padding(top = 4.dp),
                    color = ownerScoreColor,
                    textAlign = TextAlign.Center,
                    style = h2Font()
                )
            }
            // The outer check has already dropped WaitingToJoin matchups that are not live, so
            // this branch shows the live badge only for InProgress and live WaitingToJoin.
            // FinishedResult is the only case that reaches the FINAL label.
            if (details.matchupStatusIndicator is InProgress || details.matchupStatusIndicator is WaitingToJoin) {
                Column(
                    modifier = Modifier
                        .weight(1F)
                        .align(alignment = Alignment.CenterVertically),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The badge stacks a 20dp icon above the schedule status text, both tinted
                    // live_Game_Green, with a 2dp spacer between them.
                    Icon(
                        painter = painterResource(id = LucraIcons.live),
                        contentDescription = "live icon",
                        modifier = Modifier.size(20.dp),
                        tint = live_Game_Green
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    TextAllCaps(
                        text = details.sharedScheduleStatus,
                        color = live_Game_Green,
                        style = h15Font()
                    )
                }
            } else {
                // This label has no weight, so it is measured at its own width first and the two
                // weighted team columns split whatever remains. For example, in a 300dp row with a
                // 60dp label, each team column gets 120dp.
                Text(
                    text = "FINAL",
                    color = onBackgroundColor(),
                    textAlign = TextAlign.Center,
                    style = h3Font()
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = details.secondTeam.name.uppercase(),
                    color = onBackgroundColor(),
                    textAlign = TextAlign.Center,
                    style = h6Font()
                )
                // The second team's metric is drawn in opponentScoreColor, mirroring the first
                // team's use of ownerScoreColor, so callers can highlight either side.
                Text(
                    text = details.secondTeamMetricValue,
                    color = opponentScoreColor,
                    textAlign = TextAlign.Center,
                    style = h2Font(),
                )
            }
        }
    } else {
        // Names-only layout, with no scores and an optional spread label between the two names.
        // Every child has weight 1f, so the row splits into thirds when the spread is shown and
        // into halves when it is not.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = details.firstTeam.name.uppercase(),
                color = onBackgroundColor(),
                textAlign = TextAlign.Center,
                style = h4Font()
            )
            if (!enableSpread && details.firstTeamSpread != 0.0) {
                // The spread label joins the first team's abbreviation, a space and the value
                // returned by formattedSpreadValue. It is drawn in the tertiary color with an
                // underline added to the h4 style.
                Text(
                    modifier = Modifier.weight(1f),
                    text = details.firstTeam.abbreviation + " " + formattedSpreadValue(details.firstTeamSpread),
                    color = tertiaryColor(),
                    textAlign = TextAlign.Center,
                    style = h4Font()
                        .copy(
                            textDecoration = TextDecoration.Underline
                        )
                )
            }
            // The second team's name always takes the last weighted slot, so its position follows
            // from whether the spread label before it was composed.
            Text(
                modifier = Modifier.weight(1f),
                text = details.secondTeam.name.uppercase(),
                color = onBackgroundColor(),
                textAlign = TextAlign.Center,
                style = h4Font()
            )
        }
    }

}
