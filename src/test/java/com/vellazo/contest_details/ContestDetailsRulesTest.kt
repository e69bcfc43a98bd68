/*
 * The rules and branches the jobs rest on: the route and its deep links, the back strategy from the
 * route, the error line, each way an accept can end, and a failed cancel.
 */
package com.vellazo.contest_details

import android.app.KeyguardManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.vellazo.NavigationBackStrategy
import com.vellazo.Reward
import com.vellazo.apollo.api.extensions.ApolloErrorsException
import com.vellazo.common.Async
import com.vellazo.common.ErrorEntity
import com.vellazo.common.Fail
import com.vellazo.contest_details.navigation.ContestDetailsDestination
import com.vellazo.contest_details.navigation.contestDetailsRoute
import com.vellazo.data.repository.contest_repository.ContestRepository
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.di.SdkDependencies
import com.vellazo.matchup.TopLevelMatchupType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Some tests here replace the host's content with their own NavHost, so the route's callbacks can
 * be recorded directly instead of going through hostLog.
 */
class ContestDetailsRulesTest : ExampleHostTest() {
    /**
     * Records each route callback in the order it was called, as a tagged string, for tests that
     * use showRoute.
     */
    private val calls = mutableListOf<String>()

    /** Shows the route in a NavHost of the test's own, with the given dependencies. */
    private fun showRoute(route: String, dependencies: SdkDependencies = activity.dependencies) {
        // The activity's content is replaced wholesale. The dependencies are read up front so a
        // test can pass a modified copy.
        activity.setContent {
            CompositionLocalProvider(LocalSdkDependencies provides dependencies) {
                val navController = rememberNavController()
                NavHost(navController, startDestination = "start") {
                    composable("start") {}
                    // The four lambdas stand for back, create, verify and add funds, in that
                    // order. Each one appends its tag and argument to calls.
                    contestDetailsRoute({ calls += "back $it" }, { calls += "create $it" }, { calls += "verify $it" }, { calls += "add funds" })
                }
                // The test starts on the empty "start" destination and navigates once, so the
                // route is entered by navigation with a destination beneath it.
                LaunchedEffect(navController) { navController.navigate(route) }
            }
        }
        // Waiting for idle lets the navigation and the first composition finish before the test
        // clicks anything.
        compose.waitForIdle()
    }

    /** The backend, failing every accept, cancel and public status update with the server's error. */
    private fun failingContests(): ContestRepository = object : ContestRepository by activity.backend {
        // Each refused call emits a single Fail whose error entity carries the server message
        // "Insufficient funds", and that Fail ends the flow.
        fun <T> refused(): Flow<Async<T>> = ApolloErrorsException(listOf("Insufficient funds")).let {
            flowOf(Fail(it, ErrorEntity.Generic("Insufficient funds", it)))
        }
        override fun acceptTvtTopLevelMatchup(topLevelMatchup: TopLevelMatchupType, reward: Reward) = refused<Boolean>()
        override fun cancelPvpMatchup(id: String) = refused<Boolean>()
        override fun updateMatchupPublicStatus(matchupId: String, public: Boolean) = refused<Boolean>()
    }

    /**
     * The keyguard state is set before the clicks because accepting checks DeviceSecurity, which
     * reads KeyguardManager.isDeviceSecure.
     */
    private fun accept(secureDevice: Boolean = true) {
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(secureDevice)
        click("ACCEPT MATCHUP")
        click("ACCEPT")
        click("ALLOW")
    }

    @Test
    fun routeArgumentsAndTheThreeDeepLinks() {
        // When no strategy is given, the route's query carries ORIGIN_DESTINATION.
        assertEquals("contest_details_route/42?navigation_back_strategy=ORIGIN_DESTINATION", ContestDetailsDestination.createRoute("42"))
        assertEquals(
            "contest_details_route/42?navigation_back_strategy=PREVIOUS_DESTINATION",
            ContestDetailsDestination.createRoute("42", NavigationBackStrategy.PREVIOUS_DESTINATION),
        )
        // All three deep link paths open the same screen from the contestId query. pvp-1's player
        // statement, with its "+1.5" spread, proves the screen loaded.
        listOf("navigate/ContestDetailsSports", "ContestDetailsSports", "referral").forEach { path ->
            launch("https://www.contest-app.example/$path?contestId=pvp-1")
            waitForText("Jo Park (+1.5) needs more rebounds")
        }
    }

    @Test
    fun backUsesTheStrategyGivenInTheRoute() {
        launch("tvt-1")
        // The route passes PREVIOUS_DESTINATION, so back must hand that value to the back lambda
        // instead of the default.
        showRoute(ContestDetailsDestination.createRoute("tvt-1", NavigationBackStrategy.PREVIOUS_DESTINATION))
        waitForText("Lions")
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(listOf("back PREVIOUS_DESTINATION"), calls)
    }

    @Test
    fun anUnknownOrMissingContestIdShowsTheErrorLine() {
        // An id the backend does not know shows the error line. The second half covers the case of
        // a missing id.
        launch("nope")
        waitForText("Matchup not found!")
        // The screen's own view model at the activity's root, whose arguments hold no contest id.
        val dependencies = activity.dependencies
        activity.setContent {
            CompositionLocalProvider(LocalSdkDependencies provides dependencies) {
                // Composed outside any route, the screen's view model gets no contest id, yet it
                // must show the same error line.
                TopLevelContestDetailsScreen({}, navigateToCreateTopLevelMatchup = {}, navigateToAddFunds = {}, navigateToVerifyId = {})
            }
        }
        waitForText("Matchup not found!")
    }

    @Test
    fun acceptOnAnUnsecuredDeviceAsksForAScreenLock() {
        launch("tvt-1")
        // On an unsecured device the accept stops at the screen-lock message.
        accept(secureDevice = false)
        waitForText("Set a screen lock on this device to join contests.")
    }

    @Test
    fun acceptByAnUnverifiedUserOffersVerification() {
        // Clearing the user's verifiedProcedures makes the contest's required procedure unmet, so
        // accepting opens the verification dialog. VERIFY then passes the procedure name to the
        // host.
        launch("tvt-1", contests { it.getJSONObject("currentUser").put("verifiedProcedures", JSONArray()) })
        accept()
        click("VERIFY")
        assertEquals(listOf("Open identity verification IDENTITY_VERIFICATION"), hostLog())
    }

    @Test
    fun acceptOfAContestNoLongerOpenShowsAnAlert() {
        launch("tvt-1")
        click("ACCEPT MATCHUP")
        // The contest is confirmed behind the screen while the accept overlay is up.
        val backend = activity.backend
        // The contest is accepted straight through the backend; collect() runs that flow to its
        // end.
        runBlocking {
            val contest = backend.findAndSubTopLevelMatchup(this, "tvt-1").first { it() != null }()!!
            backend.acceptTvtTopLevelMatchup(contest, contest.reward!!).collect()
        }
        // The ACCEPT MATCHUP button disappears once the screen's subscription gets the confirmed
        // contest, so the test waits for that before going on.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("ACCEPT MATCHUP")).fetchSemanticsNodes().isEmpty() }
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        click("ACCEPT")
        click("ALLOW")
        // The accept finds the contest no longer open and shows an alert instead of joining it.
        waitForText("Looks like this matchup is no longer open!")
    }

    @Test
    fun aRefusedAcceptShowsTheServersMessageAndOffersAddFunds() {
        launch("tvt-1")
        // Only the contest repository is swapped, through copy(); the refused accept's server
        // message becomes the FailedToAccept body.
        showRoute(ContestDetailsDestination.createRoute("tvt-1"), activity.dependencies.copy(contestRepository = failingContests()))
        accept()
        waitForText("Insufficient funds")
        // ADD FUNDS is the failed-accept dialog's dismiss button and reaches the route's add funds
        // lambda.
        click("ADD FUNDS")
        assertEquals(listOf("add funds"), calls)
    }

    @Test
    fun aRefusedCancelShowsFailedToCancelAndStays() {
        launch("pvp-1")
        showRoute(ContestDetailsDestination.createRoute("pvp-1"), activity.dependencies.copy(contestRepository = failingContests()))
        click("CANCEL MATCHUP")
        click("YES, CANCEL")
        // A Fail from cancelPvpMatchup leads to FailedToCancel and not to the canceled dialog.
        waitForText("We couldn't cancel this matchup.")
        click("OK")
        // The OK on FailedToCancel only closes the dialog, so no back call is recorded and the
        // cancel button is still there.
        assertEquals(emptyList<String>(), calls)
        waitForText("CANCEL MATCHUP")
    }

    @Test
    fun aRefusedShareShowsAnAlertAndNotTheSharedDialog() {
        launch("pvp-1")
        showRoute(ContestDetailsDestination.createRoute("pvp-1"), activity.dependencies.copy(contestRepository = failingContests()))
        click("SEND MORE INVITES")
        click("SHARE")
        // With updateMatchupPublicStatus failing, an Alert with this message shows in place of
        // ContestShared.
        waitForText("We are unable to share this matchup at this time. Please try again later!")
        assertEquals(0, compose.onAllNodes(hasText("Matchup shared")).fetchSemanticsNodes().size)
    }
}
