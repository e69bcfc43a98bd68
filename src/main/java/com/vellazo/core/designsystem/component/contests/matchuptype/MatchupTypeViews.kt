/*
 * The two sides of a contest in its banner (users with their teams or players) and the stat row of
 * a player-versus-player contest.
 */
package com.vellazo.core.designsystem.component.contests.matchuptype

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.theme.White
import com.vellazo.core.designsystem.theme.h3Font
import com.vellazo.core.designsystem.theme.h4Font
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.matchup.sports_impl.SportsInterval
import com.vellazo.sports_contests.LucraMetric
import com.vellazo.sports_contests.LucraPlayer
import com.vellazo.sports_contests.LucraSchedule
import com.vellazo.sports_contests.LucraTeam

/**
 * Both banners share this layout. Each side is a pair of a username and the name shown under it,
 * either a team or a player.
 */
@Composable
private fun BannerParticipants(
    modifier: Modifier,
    onVersusClick: () -> Unit,
    isVersusClickable: Boolean,
    first: Pair<String, String>,
    second: Pair<String, String>,
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // null marks the middle slot, so one loop renders first, then VS, then second, in that
        // order.
        listOf(first, null, second).forEach { side ->
            if (side == null) {
                // VS reacts to taps only when isVersusClickable is true. With enabled false,
                // clickable leaves it inert.
                Text(
                    text = "VS",
                    color = White,
                    style = h3Font(),
                    modifier = Modifier.clickable(enabled = isVersusClickable, onClick = onVersusClick),
                )
            } else {
                // Each side has weight 1, so the two sides split the width left after VS equally.
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The username is shown on top in h4Font and centred.
                    Text(text = side.first, color = White, style = h4Font(), textAlign = TextAlign.Center)
                    // The team or player name is shown under it in the smaller h6Font.
                    Text(text = side.second, color = White, style = h6Font(), textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * The team banner shows each side's team name under its username.
 */
@Composable
fun MatchupBannerTeamParticipants(
    modifier: Modifier = Modifier,
    onVersusClick: () -> Unit,
    isVersusClickable: Boolean,
    firstParticipantUsername: String,
    secondParticipantUsername: String,
    firstTeam: LucraTeam,
    secondTeam: LucraTeam,
) = BannerParticipants(
    modifier, onVersusClick, isVersusClickable,
    firstParticipantUsername to firstTeam.name, secondParticipantUsername to secondTeam.name,
)

/**
 * The player banner shows each side's player name under its username.
 */
@Composable
fun MatchupBannerPlayerParticipants(
    modifier: Modifier = Modifier,
    onVersusClick: () -> Unit,
    isVersusClickable: Boolean,
    firstParticipantUsername: String,
    secondParticipantUsername: String,
    firstPlayer: LucraPlayer,
    secondPlayer: LucraPlayer,
) = BannerParticipants(
    modifier, onVersusClick, isVersusClickable,
    firstParticipantUsername to firstPlayer.name, secondParticipantUsername to secondPlayer.name,
)

/** Each player with the line on their stat, in the side's colour, and their game. */
@Composable
fun PlayerVPlayerTopLevelMatchupStatRowDetails(
    firstMatchupItem: LucraPlayer,
    firstWager: LucraMetric,
    firstLine: Double,
    firstSchedule: LucraSchedule,
    secondMatchupItem: LucraPlayer,
    secondWager: LucraMetric,
    secondLine: Double,
    secondSchedule: LucraSchedule,
    interval: SportsInterval,
    modifier: Modifier = Modifier,
    firstTeamColorDetails: Color,
    secondTeamColorDetails: Color,
) {
    // The two sides are laid out as equal-weight columns, with 16dp of padding at each end.
    Row(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
        PlayerStatColumn(firstMatchupItem, firstWager, firstLine, firstSchedule, firstTeamColorDetails)
        PlayerStatColumn(secondMatchupItem, secondWager, secondLine, secondSchedule, secondTeamColorDetails)
    }
}

/**
 * A RowScope receiver is needed so that weight can split the row between the two columns.
 */
@Composable
private fun RowScope.PlayerStatColumn(player: LucraPlayer, metric: LucraMetric, line: Double, schedule: LucraSchedule, color: Color) {
    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
        // The player's name is shown in upper case.
        Text(text = player.name.uppercase(), color = White, style = h6Font())
        // The line is rounded to two decimals and whole numbers lose their decimals. For example,
        // 24.5 with a metric whose displayName is Points gives "24.5 Points", and 21.0 gives "21
        // Points". Only this text takes the side's colour.
        Text(text = "${wholeNumberOrRoundTwoDecimalString(line)} ${metric.displayName}", color = color, style = h3Font())
        Text(text = schedule.getGameSummary(), color = White, style = h6Font())
    }
}
