/*
 * Click handler that forwards a reward tap to the view model only when a reward exists and the
 * indicator is a finished result with a win state; every other tap does nothing.
 */
package com.vellazo.contest_details

import com.vellazo.Reward
import com.vellazo.sports_contests.WinState

internal class RewardClickAction(
    private val reward: Reward?,
    private val indicator: TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator,
    private val viewModel: TopLevelContestDetailsViewModel,
) : () -> Unit {
    override fun invoke() {
        if (
            reward != null &&
            indicator is TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.FinishedResult &&
            indicator.winState == WinState.Win
        ) {
            viewModel.rewardClicked()
        }
    }
}
