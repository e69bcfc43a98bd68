/*
 * Collects create-similar navigation intents and calls the matchup-creation navigator with each
 * intent's matchupId.
 */
package com.vellazo.contest_details

internal suspend fun collectCreateSimilarNavigationIntent(
    viewModel: TopLevelContestDetailsViewModel,
    navigateToCreateTopLevelMatchup: (String) -> Unit,
): Nothing = viewModel.createSimilarNavigationIntent.collect {
    navigateToCreateTopLevelMatchup(it.matchupId)
}
