/*
 * The design system's icons, as drawable resource ids.
 */
package com.vellazo.core.designsystem.icon

import com.vellazo.feature.contest_details.R
import com.vellazo.sports_contests.WinState

object LucraIcons {
    val live = R.drawable.lucra_ic_live
    val back = R.drawable.lucra_ic_back

    /** The badge for a finished contest's result. */
    fun findWinStateContestIcon(winState: WinState): Int? = when (winState) {
        WinState.Win -> R.drawable.lucra_ic_contest_won
        WinState.Loss -> R.drawable.lucra_ic_contest_lost
        WinState.Tie -> R.drawable.lucra_ic_contest_tied
    }
}
