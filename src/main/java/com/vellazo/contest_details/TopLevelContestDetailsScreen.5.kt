/*
 * Maps each matchup status variant to centred h2 text, colouring in-progress text by win state and
 * placing an optional icon above finished results. The caller passes in the indicator and a
 * modifier, and the modifier goes on the outermost element of whichever branch is drawn.
 */
package com.vellazo.contest_details

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.Bright_Orange
import com.vellazo.core.designsystem.theme.Error_Light
import com.vellazo.core.designsystem.theme.Live_Game_Green
import com.vellazo.core.designsystem.theme.h2Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.sports_contests.WinState

// Renders the status text for a matchup, plus the result icon once it is finished,
// chosen by the matchup's current status indicator.

@Composable
private fun MatchupStatusIndicator(
    modifier: Modifier = Modifier,
    indicator: MatchupDetailsState.MatchupStatusIndicator,
) {
    when (indicator) {

        is MatchupDetailsState.MatchupStatusIndicator.Generic -> {
            Text(
                modifier = modifier,
                text = indicator.reason,
                textAlign = TextAlign.Center,
                color = onBackgroundColor(),
                style = h2Font(),
            )
        }

        is MatchupDetailsState.MatchupStatusIndicator.ConfirmedPending -> {
            // This branch looks the same as the generic one; only the field that supplies the text
            // differs.
            Text(
                modifier = modifier,
                text = indicator.pendingMessage,
                textAlign = TextAlign.Center,
                color = onBackgroundColor(),
                style = h2Font(),
            )
        }

        is MatchupDetailsState.MatchupStatusIndicator.InProgress -> {
            // Win shows green and Loss shows the error colour; any other win state falls back to
            // Bright_Orange passed through onBackgroundColor.
            val color = when (indicator.winState) {
                WinState.Win -> Live_Game_Green
                WinState.Loss -> Error_Light
                else -> onBackgroundColor(Bright_Orange)
            }
            Text(
                modifier = modifier,
                text = indicator.inProgressStatement,
                textAlign = TextAlign.Center,
                color = color,
                style = h2Font(),
            )
        }

        is MatchupDetailsState.MatchupStatusIndicator.FinishedResult -> {
            // The modifier sits on the Column rather than the Text, so the icon and statement are
            // placed together as one block.
            Column(
                modifier = modifier,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When no icon is found for this win state, only the statement is shown and no
                // empty 80 dp space is left. The padding comes after size, so its 16 dp is taken
                // out of the 80 dp box, leaving 64 dp of height for the image. The null
                // description means screen readers skip the image.
                LucraIcons.findWinStateContestIcon(indicator.winState)?.let { icon ->
                    Image(
                        modifier = Modifier
                            .size(80.dp)
                            .padding(bottom = 16.dp)
                            .align(Alignment.CenterHorizontally),
                        painter = painterResource(icon),
                        contentDescription = null,
                    )
                }

                Text(
                    text = indicator.finishedStatement,
                    textAlign = TextAlign.Center,
                    color = onBackgroundColor(),
                    style = h2Font(),
                )
            }
        }

        // This case is matched by equality rather than a type check and draws nothing, so the
        // modifier is never applied.
        MatchupDetailsState.MatchupStatusIndicator.WaitingToJoin -> { }
    }
}
