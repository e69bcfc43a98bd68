/*
 * One test for each job of the contest details screen, run through the example host's route and
 * the stubs/ backend, as a host app joins them.
 */
package com.vellazo.contest_details

import android.app.KeyguardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.vellazo.events.Event
import com.vellazo.matchup.MatchupType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Each test starts the example host on one contest id from the stubs backend, drives the UI by
 * visible text, and checks the host callbacks through hostLog.
 */
class ContestDetailsJobsTest : ExampleHostTest() {

    @Test
    fun viewShowsBannerStatementRewardAndActions() {
        // The statement reads "sam wins" because the viewer is not in tvt-1, so firstUser falls
        // back to the owner. The spread shows as "-3.5" and the metric name is lower-cased to
        // "points".
        launch("tvt-1")
        listOf("sam", "Lions", "Bears", "sam wins if the Lions (-3.5) score more points than the Bears.",
            "Team jersey", "ACCEPT MATCHUP", "CREATE SIMILAR").forEach(::waitForText)
    }

    @Test
    fun shareSetsPublicStatusOpensTheTextShareMenuAndShowsTheSharedDialog() {
        // pvp-1 is used because its invites can be sent from this screen; the link checked below
        // names alex as the referrer.
        launch("pvp-1")
        click("SEND MORE INVITES")
        click("SHARE")
        val link = "https://www.contest-app.example/referral?contestId=pvp-1&referrerId=u-alex&referrerUsername=alex"
        // ContestShared carries no message here, so the dialog shows the fallback built from the
        // invite link.
        waitForText("Your invite link: $link")
        // A share marks the contest as public in the backend before the shared dialog appears.
        assertEquals(true, activity.backend.isPublic("pvp-1"))
        // The share menu comes from sendTextContent. The started activity is the chooser, and the
        // ACTION_SEND intent it wraps holds the link as its text.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(link, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun acceptJoinsTheOpenSideShowsTheAcceptedDialogAndEmitsTheCreatedEvent() {
        launch("tvt-1")
        // Accepting requires a device with a screen lock, so the keyguard shadow is set to secure
        // before the clicks.
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        val events = Collections.synchronizedList(mutableListOf<Event>())
        // The collector starts before the click because the event flow has no replay, so an event
        // emitted earlier would be lost. The list is synchronized since it is filled and read from
        // different call paths.
        CoroutineScope(Dispatchers.Unconfined).launch { activity.dependencies.eventService.events.collect { events += it } }
        click("ACCEPT MATCHUP")
        click("ACCEPT")
        click("ALLOW")
        waitForText("You're in. Good luck!")
        // The event can arrive after the accepted dialog, so the test waits for it before
        // comparing.
        compose.waitUntil(5_000) { events.isNotEmpty() }
        assertEquals(listOf(Event.SportsContestCreated("tvt-1")), events)
        click("OK")
        waitForText("Game to Start")
        // The test reads the stored contest directly from the backend, taking the first emission
        // that carries a contest.
        val contest = runBlocking { activity.backend.findAndSubTopLevelMatchup(this, "tvt-1").first { it() != null }() }!!
        assertEquals(MatchupType.Status.CONFIRMED, contest.status)
        // The joining user now fills the second group, which was the open side.
        assertEquals("alex", contest.participantGroups[1].participants.single().user.username)
    }

    @Test
    fun cancelConfirmsCancelsAndGoesBackWithTheRouteStrategy() {
        launch("pvp-1")
        // The steps are: confirm the cancel, then the OK on the canceled dialog triggers back
        // navigation with the route's default strategy and finishes the activity.
        click("CANCEL MATCHUP")
        click("YES, CANCEL")
        click("OK")
        assertEquals(listOf("Back to ORIGIN_DESTINATION"), hostLog())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun createSimilarOpensCreationWithThisContest() {
        launch("tvt-1")
        // Create similar passes this contest's id to the host, while create another, below, passes
        // null.
        click("CREATE SIMILAR")
        assertEquals(listOf("Open create contest like tvt-1"), hostLog())
    }

    @Test
    fun createAnotherOpensCreationWithNoContest() {
        launch("rec-1")
        click("CREATE ANOTHER MATCHUP")
        assertEquals(listOf("Open create contest like null"), hostLog())
    }

    @Test
    fun tappingTheRewardOfAWonContestClaimsItThroughTheHostsProvider() {
        // rec-1 is a finished contest that the user won. Tapping the reward's label hands it to
        // the host's RewardProvider, which logs the claim.
        launch("rec-1")
        click("Gift card")
        assertEquals(listOf("Claimed reward Gift card"), hostLog())
    }

    @Test
    fun backCallsTheHostWithTheRouteStrategy() {
        launch("tvt-1")
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(listOf("Back to ORIGIN_DESTINATION"), hostLog())
        assertTrue(activity.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun confettiFallsOnlyWhenTheCurrentUserWon() {
        // This copy of the stub data raises the first group's metricValue in the third contest to
        // 200, which turns the outcome into a loss for the current user.
        val lost = contests { json ->
            val groups = json.getJSONArray("contests").getJSONObject(2).getJSONArray("groups")
            groups.getJSONObject(0).put("metricValue", 200)
        }
        // More than 1000 matching pixels counts as confetti falling, and the lost copy must show
        // none at all.
        assertTrue(confettiPixels("stubs/contests.json") > 1000)
        assertEquals(0, confettiPixels(lost))
    }

    /**
     * Pixels of the confetti's pink and purple 0.9 s after the finished contest is shown, with the
     * compose clock and the main looper stepped together frame by frame.
     */
    private fun confettiPixels(contests: String): Int {
        // With auto-advance off, the compose clock only moves when the test steps it.
        compose.mainClock.autoAdvance = false
        launch("rec-1", contests)
        // The clock is stepped for up to 200 frames until the reward label appears, meaning the
        // finished contest is on screen.
        repeat(200) { if (compose.onAllNodes(hasText("Gift card")).fetchSemanticsNodes().isEmpty()) compose.mainClock.advanceTimeByFrame() }
        // 55 steps of one frame plus 16 ms of looper time come to about 0.9 s of animation.
        repeat(55) { compose.mainClock.advanceTimeByFrame(); ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
        val view = activity.window.decorView
        // The decor view is drawn into a bitmap; NATIVE graphics mode makes the drawing produce
        // real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // A pixel counts when its red exceeds green by more than 15 and its blue exceeds green by
        // more than 20.
        return pixels.count { Color.red(it) > Color.green(it) + 15 && Color.blue(it) > Color.green(it) + 20 }
    }
}
