/*
 * Registers the contest details screen in a navigation graph, declaring its arguments and the web
 * links that open it directly. Arguments are matched by name, so each navArgument name must equal
 * a placeholder in ContestDetailsDestination.route. The navigation callbacks go straight to the
 * screen, which decides when to call them.
 */
package com.vellazo.contest_details.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink

import com.vellazo.NavigationBackStrategy
import com.vellazo.VerificationProcedure
import com.vellazo.contest_details.TopLevelContestDetailsScreen

fun NavGraphBuilder.contestDetailsRoute(
    onBackClick: (NavigationBackStrategy) -> Unit,
    navigateToCreateTopLevelMatchup: (String?) -> Unit,
    navigateToVerifyId: (procedure: VerificationProcedure) -> Unit,
    navigateToAddFunds: () -> Unit
) {
    composable(
        route = ContestDetailsDestination.route,
        arguments = listOf(
            navArgument(ContestDetailsDestination.contestId) {
                type = NavType.StringType
            },
            navArgument(ContestDetailsDestination.navigationBackStrategyConst) {
                type = NavType.StringType
                // Applies whenever the query parameter is absent, as in every deep link below; it
                // must equal a NavigationBackStrategy constant name, because createRoute writes
                // name.
                defaultValue = NavigationBackStrategy.ORIGIN_DESTINATION.name
            }
        ),
        deepLinks = listOf(
            navDeepLink {
                uriPattern = "https://www.contest-app.example/navigate/ContestDetailsSports?contestId={contestId}"
            },
            navDeepLink {
                uriPattern = "https://www.contest-app.example/ContestDetailsSports?contestId={contestId}"
            },
            navDeepLink {
                uriPattern = "https://www.contest-app.example/referral?contestId={contestId}"
            }
        )
    ) {
        // onBackClick is passed positionally, so it must stay the screen's first parameter.
        TopLevelContestDetailsScreen(
            onBackClick,
            navigateToCreateTopLevelMatchup = navigateToCreateTopLevelMatchup,
            navigateToAddFunds = navigateToAddFunds,
            navigateToVerifyId = navigateToVerifyId
        )
    }
}
