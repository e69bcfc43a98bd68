/*
 * A constraint block for the element under the stat row: its top follows statRow's bottom, it is
 * centered horizontally, and the matchup status indicator picks its bottom anchor.
 */
package com.vellazo.contest_details

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState

private class ConstrainStatRow(
    private val statRow: ConstrainedLayoutReference,
    private val indicator: MatchupDetailsState.MatchupStatusIndicator,
    private val statementText: ConstrainedLayoutReference,
    private val rewardCard: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(statRow.bottom)
        // Finished matchups show the reward card below instead of the statement text
        if (indicator !is MatchupDetailsState.MatchupStatusIndicator.FinishedResult) {
            // Every indicator other than FinishedResult ends here, so statementText must be a
            // reference in the same layout.
            constrainAs.bottom.linkTo(statementText.top)
        } else {
            // For a FinishedResult, the element is bounded by statRow above and rewardCard below.
            constrainAs.bottom.linkTo(rewardCard.top)
        }
        constrainAs.centerHorizontallyTo(constrainAs.parent)
    }
}
