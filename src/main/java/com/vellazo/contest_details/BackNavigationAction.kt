/*
 * A back-click callback that reads the view model's navigationBackStrategy when invoked, not when
 * built, and passes it to onBackClick.
 */
package com.vellazo.contest_details

import com.vellazo.NavigationBackStrategy

private class BackNavigationAction(
    private val onBackClick: (NavigationBackStrategy) -> Unit,
    private val viewModel: TopLevelContestDetailsViewModel,
) : () -> Unit {
    override fun invoke() {
        onBackClick(viewModel.navigationBackStrategy)
    }
}
