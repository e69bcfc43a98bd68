/*
 * The sports side of a contest: teams, players, their game schedule, the stat a contest is decided
 * on, a wager line, the outcome for one side, and the ways a contest can be shared.
 */
package com.vellazo.sports_contests

data class LucraTeam(val id: String, val name: String, val abbreviation: String)

/** One game: the teams, whether it is being played, and its clock while it is. */
data class LucraSchedule(
    val homeTeam: LucraTeam?,
    val awayTeam: LucraTeam?,
    val inProgress: Boolean,
    val gameClock: String,
) {
    fun getGameSummary(): String =
        if (inProgress) gameClock else "${awayTeam?.abbreviation} @ ${homeTeam?.abbreviation}"
}

data class LucraPlayer(val id: String, val name: String, val schedule: LucraSchedule?)

/** The stat a contest is decided on. */
data class LucraMetric(val id: String, val displayName: String) {
    companion object {
        val points = LucraMetric("points", "Points")
    }
}

/** A line on one player's stat. */
data class LucraWager(
    val stat: LucraMetric,
    val targetMargin: Double,
    val player: LucraPlayer,
    val schedule: LucraSchedule,
    val roundTempWinFactor: Double,
    val targetMarginSpreadAdjust: Double,
    val systemAutoLineMargin: Double,
) {
    val metric: LucraMetric get() = stat
    val metricValue: Double get() = targetMargin + targetMarginSpreadAdjust
}

enum class WinState {
    Win, Loss, Tie;

    /** The other side's outcome: a win for one is a loss for the other. */
    fun getOpposite(winState: WinState): WinState = when (winState) {
        Win -> Loss
        Loss -> Win
        Tie -> Tie
    }
}

/** Where a contest is shared: the public feed, or a text message through the system share menu. */
sealed interface ShareItem {
    data object PublicFeed : ShareItem
    data object Text : ShareItem
}
