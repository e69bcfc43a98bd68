/*
 * Collects create-another intents, ignoring the emitted value, and navigates to matchup creation
 * with a null id each time.
 */
package com.vellazo.contest_details

internal suspend fun collectCreateAnotherNavigationIntent(
    viewModel: TopLevelContestDetailsViewModel,
    navigateToCreateTopLevelMatchup: (String?) -> Unit,
): Nothing = viewModel.createAnotherNavigationIntent.collect { navigateToCreateTopLevelMatchup(null) }
