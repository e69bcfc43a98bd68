/*
 * Base of the screen tests: starts the example host (ExampleActivity) under Robolectric for a
 * contests file and a contest id or deep link, and reads what the host was asked to do from its log.
 */
package com.vellazo.contest_details

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.vellazo.contest_details.example.ExampleActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class ExampleHostTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<ExampleActivity>? = null
    lateinit var activity: ExampleActivity

    fun launch(start: String, contests: String = "stubs/contests.json") {
        scenario?.close()
        val intent = Intent(ApplicationProvider.getApplicationContext(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_CONTESTS, contests).putExtra(ExampleActivity.EXTRA_START, start)
        scenario = ActivityScenario.launch<ExampleActivity>(intent).onActivity { activity = it }
        compose.waitForIdle()
    }

    /** A copy of stubs/contests.json changed by edit, written to a temporary file. */
    fun contests(edit: (JSONObject) -> Unit): String {
        val json = JSONObject(File("stubs/contests.json").readText()).also(edit)
        return File.createTempFile("contests", ".json").apply { deleteOnExit(); writeText(json.toString()) }.path
    }

    fun hostLog(): List<String> = ShadowLog.getLogsForTag(ExampleActivity.TAG).map { it.msg }

    fun waitForText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    @After
    fun close() {
        scenario?.close()
    }
}
