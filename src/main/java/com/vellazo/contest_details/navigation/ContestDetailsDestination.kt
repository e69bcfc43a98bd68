/*
 * Holds the route template for the contest details screen and builds concrete routes that fill it
 * in; the placeholder names in route must match those used by createRoute and by the graph's
 * argument declarations.
 */
package com.vellazo.contest_details.navigation

import com.vellazo.LucraNavigationDestination
import com.vellazo.NavigationBackStrategy

object ContestDetailsDestination : LucraNavigationDestination {
    override val destination: String = "contest_details_destination"
    const val contestId: String = "contestId"
    const val navigationBackStrategyConst = "navigation_back_strategy"
    override val route: String =
        "contest_details_route/{$contestId}?$navigationBackStrategyConst={$navigationBackStrategyConst}"

    /**
     * createRoute("42") gives
     * "contest_details_route/42?navigation_back_strategy=ORIGIN_DESTINATION".
     */
    fun createRoute(
        contestId: String,
        navigationBackStrategy: NavigationBackStrategy = NavigationBackStrategy.ORIGIN_DESTINATION
    ): String =
        "contest_details_route/$contestId?$navigationBackStrategyConst=${navigationBackStrategy.name}"
}
