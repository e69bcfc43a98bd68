/*
 * Renders the statement text held by a matchup details state as a centred heading, for use inside
 * the contest details screen.
 */
package com.vellazo.contest_details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.White
import com.vellazo.core.designsystem.theme.h2Font
import com.vellazo.core.designsystem.theme.onBackgroundColor

// Draws the contest statement centred across the full width.
@Composable
private fun MatchupStatement(
    unwrappedDetailsState: TopLevelContestDetailsViewModel.MatchupDetailsState,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so anything it adds wraps outside the full
    // width and the 32 dp top and bottom padding set here.
    Text(
        text = unwrappedDetailsState.theStatement,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        color = White.onBackgroundColor(),
        textAlign = TextAlign.Center,
        style = h2Font(),
    )
}
