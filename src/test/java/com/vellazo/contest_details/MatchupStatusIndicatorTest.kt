/*
 * toMatchupStatusIndicator: the status line that the screen shows for each contest status.
 */
package com.vellazo.contest_details

import com.vellazo.LucraUser
import com.vellazo.VerificationProcedure
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.Companion.toMatchupStatusIndicator
import com.vellazo.contest_list_item.TopLevelContestListItem
import com.vellazo.matchup.MatchupType.Status
import com.vellazo.matchup.Participant
import com.vellazo.matchup.ParticipantGroup
import com.vellazo.matchup.PlayerStatDetails
import com.vellazo.matchup.TopLevelMatchupSubType
import com.vellazo.matchup.TopLevelMatchupType
import com.vellazo.sports_contests.LucraMetric
import com.vellazo.sports_contests.LucraPlayer
import com.vellazo.sports_contests.WinState
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Checks toMatchupStatusIndicator on a two-sided player-stat contest in which alex faces kim; each
 * case changes only the status and the two scores.
 */
class MatchupStatusIndicatorTest {
    private val alex = LucraUser("u-alex", "alex")

    /**
     * Builds a contest with one participant per side, each with a points metric whose value is
     * that side's score and whose spread is 0.0, and reads it from alex's side.
     */
    private fun indicator(status: Status, alexScore: Double, kimScore: Double): MatchupStatusIndicator {
        fun group(user: LucraUser, score: Double) = ParticipantGroup(
            listOf(Participant(user)),
            professionalPlayerStatDetails = PlayerStatDetails(LucraPlayer(user.id, user.username, null), LucraMetric.points, score, 0.0),
        )
        val contest = TopLevelMatchupType(
            "c-1", TopLevelMatchupSubType.ProfessionalSportsPlayerStat, status,
            listOf(group(alex, alexScore), group(LucraUser("u-kim", "kim"), kimScore)), null, VerificationProcedure.NONE,
        )
        // alex is passed as the list item's user, so the expected texts speak to alex ("You won!")
        // rather than to kim.
        return TopLevelContestListItem(contest, alex, 0.1, false, 30, "", 1).toMatchupStatusIndicator()
    }

    @Test
    fun finishedContestsStateTheFirstUsersResult() {
        // alex scores 10.0 against kim's 4.0, so the closed contest reads as a win for alex.
        assertEquals(MatchupStatusIndicator.FinishedResult("You won!", WinState.Win), indicator(Status.CLOSED, 10.0, 4.0))
        assertEquals(MatchupStatusIndicator.FinishedResult("You lost.", WinState.Loss), indicator(Status.CLOSED, 4.0, 10.0))
        // Equal scores of 4.0 under CLOSED_TIE give the tie text and WinState.Tie.
        assertEquals(MatchupStatusIndicator.FinishedResult("You tied.", WinState.Tie), indicator(Status.CLOSED_TIE, 4.0, 4.0))
    }

    @Test
    fun openConfirmedLockedAndCanceledContests() {
        // Open, confirmed and canceled contests get zero scores here, and their expected
        // indicators carry no score or margin.
        assertEquals(MatchupStatusIndicator.WaitingToJoin, indicator(Status.OPEN, 0.0, 0.0))
        assertEquals(MatchupStatusIndicator.ConfirmedPending("Game to Start"), indicator(Status.CONFIRMED, 0.0, 0.0))
        // The margin is kim's 6.5 minus alex's 4.0, which is 2.5, and alex trails, so the state is
        // Loss.
        assertEquals(MatchupStatusIndicator.InProgress("You are losing by 2.5", WinState.Loss), indicator(Status.LOCKED, 4.0, 6.5))
        assertEquals(MatchupStatusIndicator.Generic("This matchup was canceled."), indicator(Status.CANCELED, 0.0, 0.0))
    }
}
