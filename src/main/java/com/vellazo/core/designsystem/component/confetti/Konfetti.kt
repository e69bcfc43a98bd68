/*
 * Confetti drawn with Compose: each party is a burst of pieces that fly out from the middle of the
 * view and fall away over its duration.
 */
package com.vellazo.core.designsystem.component.confetti

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * count pieces are made per party, taking its colors in turn by index. durationMillis is how long
 * the burst lasts.
 */
data class Party(val colors: List<Color>, val count: Int, val durationMillis: Int)

object PartyPresets {
    fun explode(): List<Party> = listOf(
        Party(listOf(Color(0xFFFCE18A), Color(0xFFFF726D), Color(0xFFF4306D), Color(0xFFB48DEF)), 100, 2000),
    )
}

@Composable
fun KonfettiView(modifier: Modifier = Modifier, parties: List<Party>) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(parties) {
        // progress runs linearly from 0 to 1 over the longest party's duration. parties must not
        // be empty, because maxOf throws on an empty list.
        progress.animateTo(1f, tween(parties.maxOf { it.durationMillis }, easing = LinearEasing))
    }
    val pieces = remember(parties) {
        // The seed is the parties' hash, so equal parties give the same pieces. Each piece gets an
        // angle from 0 to 6.2832, which cos and sin read as radians, and a speed from 0.3 to 1.3.
        val random = Random(parties.hashCode())
        parties.flatMap { party ->
            List(party.count) { Triple(party.colors[it % party.colors.size], random.nextFloat() * 6.2832f, 0.3f + random.nextFloat()) }
        }
    }
    Canvas(modifier = modifier) {
        val t = progress.value
        // Once the animation reaches 1, nothing is drawn.
        if (t >= 1f) return@Canvas
        pieces.forEach { (color, angle, speed) ->
            val distance = size.minDimension * 0.6f * speed * t
            val x = center.x + cos(angle) * distance
            // The fall adds height·0.5·t², and alpha is 1−t. For example, with minDimension and
            // height both 1000, speed 1 and t 0.5: distance is 300, the fall is 125 and alpha is
            // 0.5.
            val y = center.y + sin(angle) * distance + size.height * 0.5f * t * t
            drawRect(color.copy(alpha = 1f - t), Offset(x, y), Size(12f, 8f))
        }
    }
}
