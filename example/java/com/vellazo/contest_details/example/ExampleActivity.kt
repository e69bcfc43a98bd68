/*
 * The example host: an Activity doing a host app's part and no more. It builds SdkDependencies from
 * the SDK's own services and the stubs/ backend, provides LocalSdkDependencies, and shows a NavHost
 * whose graph holds contestDetailsRoute, opened at a contest id or a deep link from the intent.
 */
package com.vellazo.contest_details.example

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navOptions
import com.vellazo.contest_details.navigation.ContestDetailsDestination
import com.vellazo.contest_details.navigation.contestDetailsRoute
import com.vellazo.data.reward.RewardService
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.di.SdkDependencies
import com.vellazo.events.EventService
import com.vellazo.logger.LucraLogger
import com.vellazo.stubs.InMemoryBackend
import timber.log.Timber

class ExampleActivity : ComponentActivity() {
    lateinit var backend: InMemoryBackend
    lateinit var dependencies: SdkDependencies

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The contests file path comes from the EXTRA_CONTESTS extra, and stubs/contests.json is
        // used when the intent has no such extra.
        backend = InMemoryBackend.fromFile(intent.getStringExtra(EXTRA_CONTESTS) ?: "stubs/contests.json")
        // One backend object fills the contest, user, configuration, referral and feature flag
        // slots, so all five read the same in-memory data. Timber.DebugTree is passed only while
        // no tree is planted; otherwise takeIf gives null.
        dependencies = SdkDependencies(
            contestRepository = backend,
            userRepository = backend,
            configurationRepository = backend,
            referralRepository = backend,
            deviceSecurity = DeviceSecurity(),
            lucraLogger = LucraLogger(Timber.DebugTree().takeIf { Timber.treeCount == 0 }),
            eventService = EventService(),
            rewardService = RewardService { Log.i(TAG, "Claimed reward ${it.title}") },
            featureFlagRepository = backend,
        )
        val start = intent.getStringExtra(EXTRA_START) ?: "tvt-1"
        setContent {
            CompositionLocalProvider(LocalSdkDependencies provides dependencies) {
                val navController = rememberNavController()
                // The graph needs a start route before the real target is opened, so an empty
                // "start" destination is used and then popped.
                NavHost(navController, startDestination = "start") {
                    composable("start") {}
                    // Back pops when there is an entry below and otherwise finishes the Activity.
                    // The contest screen is opened with "start" popped inclusively, so back from
                    // it finishes. The other three callbacks only log under TAG.
                    contestDetailsRoute(
                        onBackClick = { strategy ->
                            Log.i(TAG, "Back to $strategy")
                            if (navController.previousBackStackEntry != null) navController.popBackStack() else finish()
                        },
                        navigateToCreateTopLevelMatchup = { Log.i(TAG, "Open create contest like $it") },
                        navigateToVerifyId = { Log.i(TAG, "Open identity verification $it") },
                        navigateToAddFunds = { Log.i(TAG, "Open add funds") },
                    )
                }
                // Keyed on navController, so this navigates once per controller. popUpTo("start")
                // with inclusive removes the empty start entry from the back stack. A Uri is
                // matched against the graph's deep links, and an id becomes a route through
                // createRoute.
                LaunchedEffect(navController) {
                    val options = navOptions { popUpTo("start") { inclusive = true } }
                    if (start.startsWith("https://")) navController.navigate(Uri.parse(start), options)
                    else navController.navigate(ContestDetailsDestination.createRoute(start), options)
                }
            }
        }
    }

    companion object {
        /**
         * ExampleRun reads the host's log lines back by this tag.
         */
        const val TAG = "ExampleHost"
        const val EXTRA_CONTESTS = "contests"
        const val EXTRA_START = "start"
    }
}
