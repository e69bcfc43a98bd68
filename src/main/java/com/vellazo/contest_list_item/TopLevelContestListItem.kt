/*
 * A contest as a list or details screen shows it to one user: which side is theirs, how that side
 * stands, and the result in words.
 */
package com.vellazo.contest_list_item

import com.vellazo.LucraUser
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.matchup.MatchupType
import com.vellazo.matchup.TopLevelMatchupType
import com.vellazo.sports_contests.WinState

class TopLevelContestListItem(
    val contest: TopLevelMatchupType,
    private val currentUser: LucraUser,
    contestWinFeeRate: Double,
    displayOwnerUsername: Boolean,
    automaticallyFailContestsLockedForXMinutes: Int,
    referralLink: String,
    maxTeamSize: Int,
) {
    val userWinState: WinState get() = contest.getOutcomeDifferenceAbsAndWinState(currentUser).second

    fun firstUsername(currentUserName: String): String = contest.firstUsername(currentUser, currentUserName)

    /** "You are winning by 3", "bob is losing by 1.5", "You are tied", or the status in words. */
    fun userResults(): String {
        val name = firstUsername("You")
        val verb = if (name == "You") "are" else "is"
        val difference = wholeNumberOrRoundTwoDecimalString(contest.getOutcomeDifferenceAbsAndWinState(currentUser).first)
        return when {
            contest.status == MatchupType.Status.CANCELED -> "This matchup was canceled."
            userWinState == WinState.Win -> "$name $verb winning by $difference"
            userWinState == WinState.Loss -> "$name $verb losing by $difference"
            else -> "$name $verb tied"
        }
    }
}
