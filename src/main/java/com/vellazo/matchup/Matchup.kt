/*
 * A contest ("top level matchup"): its kind, its status, and the participant groups on each side,
 * with the rules that tell a user's side, the outcome, and what the user may do with it.
 */
package com.vellazo.matchup

import com.vellazo.LucraUser
import com.vellazo.Reward
import com.vellazo.VerificationProcedure
import com.vellazo.common.formattedSpreadValue
import com.vellazo.matchup.sports_impl.SportsInterval
import com.vellazo.sports_contests.LucraMetric
import com.vellazo.sports_contests.LucraPlayer
import com.vellazo.sports_contests.LucraSchedule
import com.vellazo.sports_contests.LucraTeam
import com.vellazo.sports_contests.WinState
import kotlin.math.abs

interface MatchupType {
    val status: Status

    enum class Status { OPEN, CONFIRMED, LOCKED, CLOSED, CLOSED_TIE, CANCELED }
}

sealed class TopLevelMatchupSubType {
    /** Two teams, decided on a team stat with a spread. */
    data object ProfessionalSportsTeamStat : TopLevelMatchupSubType() {
        fun theStatement(currentUser: LucraUser, firstUser: LucraUser, topLevelMatchupType: TopLevelMatchupType): String {
            val first = topLevelMatchupType.firstParticipantGroup(currentUser).professionalTeamStatDetails!!
            val second = topLevelMatchupType.secondParticipantGroup(currentUser).professionalTeamStatDetails!!
            val who = if (firstUser.id == currentUser.id) "You win" else "${firstUser.username} wins"
            return "$who if the ${first.team.name} (${formattedSpreadValue(first.spread)}) score more " +
                "${first.metric.displayName.lowercase()} than the ${second.team.name}."
        }
    }

    /** Two players, decided on each player's stat. */
    data object ProfessionalSportsPlayerStat : TopLevelMatchupSubType() {
        fun theStatement(
            currentUser: LucraUser,
            firstUsersSelection: LucraMetric,
            firstPlayer: LucraPlayer,
            secondPlayer: LucraPlayer,
            secondUsersSelection: LucraMetric,
            spread: Double,
            sportsInterval: SportsInterval,
        ): String = "${firstPlayer.name} (${formattedSpreadValue(spread)}) needs more " +
            "${firstUsersSelection.displayName.lowercase()} than ${secondPlayer.name} has " +
            "${secondUsersSelection.displayName.lowercase()}, counted from the $sportsInterval of the game."
    }
}

/** A game played among the users themselves, outside professional sports. */
data class RecreationalGame(val gameName: String) : TopLevelMatchupSubType()

data class Participant(val user: LucraUser)

data class TeamStatDetails(
    val team: LucraTeam,
    val schedule: LucraSchedule,
    val metric: LucraMetric,
    val metricValue: Double,
    val spread: Double,
)

data class PlayerStatDetails(
    val player: LucraPlayer,
    val metric: LucraMetric,
    val metricValue: Double,
    val spread: Double,
)

/** One side of a contest: its users and the stat it is on. */
data class ParticipantGroup(
    val participants: List<Participant>,
    val professionalTeamStatDetails: TeamStatDetails? = null,
    val professionalPlayerStatDetails: PlayerStatDetails? = null,
) {
    fun hasUser(user: LucraUser) = participants.any { it.user.id == user.id }

    /** The side's score with its spread added. */
    val score: Double
        get() = professionalTeamStatDetails?.let { it.metricValue + it.spread }
            ?: professionalPlayerStatDetails?.let { it.metricValue + it.spread } ?: 0.0
}

/** A contest. The owner created it and is the first participant of the first group. */
data class TopLevelMatchupType(
    val id: String,
    val subtype: TopLevelMatchupSubType,
    override val status: MatchupType.Status,
    val participantGroups: List<ParticipantGroup>,
    val reward: Reward?,
    val verificationProcedure: VerificationProcedure,
) : MatchupType {
    val ownerParticipantGroup: ParticipantGroup get() = participantGroups.first()
    val ownerParticipant: Participant? get() = ownerParticipantGroup.participants.firstOrNull()

    /** The user's own side when the user takes part, else the owner's side. */
    fun firstParticipantGroup(user: LucraUser): ParticipantGroup =
        participantGroups.firstOrNull { it.hasUser(user) } ?: ownerParticipantGroup

    fun secondParticipantGroup(user: LucraUser): ParticipantGroup =
        participantGroups.first { it != firstParticipantGroup(user) }

    fun isCurrentUserInvolved(user: LucraUser) = participantGroups.any { it.hasUser(user) }

    fun firstUser(user: LucraUser): LucraUser =
        if (isCurrentUserInvolved(user)) user else ownerParticipant!!.user

    fun secondUser(user: LucraUser): LucraUser? = secondParticipantGroup(user).participants.firstOrNull()?.user

    fun firstUsername(user: LucraUser, currentUserName: String): String =
        firstUser(user).let { if (it.id == user.id) currentUserName else it.username }

    /** How far apart the two sides' scores are, and how the first side stands. */
    fun getOutcomeDifferenceAbsAndWinState(user: LucraUser): Pair<Double, WinState> {
        val difference = firstParticipantGroup(user).score - secondParticipantGroup(user).score
        val winState = when {
            status == MatchupType.Status.CLOSED_TIE || difference == 0.0 -> WinState.Tie
            difference > 0 -> WinState.Win
            else -> WinState.Loss
        }
        return abs(difference) to winState
    }

    fun tenantReward(): Reward? = reward

    fun requiredVerificationProcedure(): VerificationProcedure = verificationProcedure

    fun isOpen() = status == MatchupType.Status.OPEN
    fun isConfirmed() = status == MatchupType.Status.CONFIRMED
    fun isCompletedContest() = status == MatchupType.Status.CLOSED || status == MatchupType.Status.CLOSED_TIE

    /** An open contest with a side that has no one on it, which the user is not yet in. */
    fun isJoinableByCurrentUser(user: LucraUser) =
        isOpen() && !isCurrentUserInvolved(user) && participantGroups.any { it.participants.isEmpty() }

    /** Only the owner invites, and only while the contest is open. */
    fun canSendInvites(user: LucraUser) = isOpen() && ownerParticipant?.user?.id == user.id
}
