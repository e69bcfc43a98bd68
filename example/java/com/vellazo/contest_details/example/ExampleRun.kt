/*
 * Starts the example host under Robolectric: opens ExampleActivity for the contests file and the
 * contest id or deep link given as -Dcontests and -Dstart, waits (up to ten seconds) until the screen
 * has left its loading state, which the contest reaches on another thread, then prints
 * its visible text and the host's log, and writes a screenshot PNG (-Dscreenshot). It asserts nothing.
 */
package com.vellazo.contest_details.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ExampleRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_CONTESTS, System.getProperty("contests", "stubs/contests.json"))
            .putExtra(ExampleActivity.EXTRA_START, System.getProperty("start", "tvt-1"))
        ActivityScenario.launch<ExampleActivity>(intent).use { scenario ->
            compose.waitForIdle()
            val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
            runCatching { compose.waitUntil(10_000) { compose.onAllNodes(loading).fetchSemanticsNodes().isEmpty() } }
            val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true)
            roots.fetchSemanticsNodes().forEach { root -> println(visibleText(root).joinToString("\n")) }
            val file = File(System.getProperty("screenshot", "target/example.png"))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            ShadowLog.getLogsForTag(ExampleActivity.TAG).forEach { println("host: ${it.msg}") }
            println("screenshot: ${file.absolutePath}")
        }
    }

    private fun visibleText(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" },
        ) + node.children.flatMap(::visibleText)
}
