/*
 * Stand-in for the contests GraphQL backend, which can't be had here: an in-memory store behind the
 * repository interfaces. It loads the current user, configuration, gates and contests from a JSON
 * file (stubs/contests.json by default), keeps the contests in a state flow so that each contest's
 * flow emits again when it changes, and applies accept, cancel and the public flag to that store.
 */
package com.vellazo.stubs

import com.vellazo.LucraUser
import com.vellazo.ReferralDeeplink
import com.vellazo.Reward
import com.vellazo.VerificationProcedure
import com.vellazo.apollo.api.extensions.ApolloErrorsException
import com.vellazo.common.Async
import com.vellazo.common.ErrorEntity
import com.vellazo.common.Fail
import com.vellazo.common.Loading
import com.vellazo.common.Success
import com.vellazo.data.model.Configuration
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.ReferralRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.contest_repository.ContestRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.matchup.MatchupType
import com.vellazo.matchup.Participant
import com.vellazo.matchup.ParticipantGroup
import com.vellazo.matchup.PlayerStatDetails
import com.vellazo.matchup.RecreationalGame
import com.vellazo.matchup.TeamStatDetails
import com.vellazo.matchup.TopLevelMatchupSubType
import com.vellazo.matchup.TopLevelMatchupType
import com.vellazo.sports_contests.LucraMetric
import com.vellazo.sports_contests.LucraPlayer
import com.vellazo.sports_contests.LucraSchedule
import com.vellazo.sports_contests.LucraTeam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder

class InMemoryBackend(json: String) :
    ContestRepository, UserRepository, ConfigurationRepository, ReferralRepository, FeatureFlagRepository {

    private val root = JSONObject(json)
    private val currentUser = user(root.getJSONObject("currentUser"))
    private val gates = root.optJSONObject("gates") ?: JSONObject()
    private val contests = MutableStateFlow(
        root.getJSONArray("contests").objects().map(::contest).associateBy { it.id }
    )
    private val publicStatus = mutableMapOf<String, Boolean>()

    override val currentUserFlow: Flow<Async<LucraUser>> = MutableStateFlow(Success(currentUser))

    override val latestConfiguration: Flow<Configuration?> = MutableStateFlow(
        root.optJSONObject("configuration")?.let {
            Configuration(it.getDouble("winnerFeeRate"), it.getInt("liveContestMaxAcceptMinutes"), it.getInt("maxTeamSize"))
        }
    )

    /** The public flag last set for a contest, or null when none was. */
    fun isPublic(matchupId: String): Boolean? = publicStatus[matchupId]

    override fun findAndSubTopLevelMatchup(scope: CoroutineScope, matchupId: String): Flow<Async<TopLevelMatchupType>> =
        contests.map { it[matchupId] }.distinctUntilChanged()
            .map { it?.let { contest -> Success(contest) } ?: failure("No contest has the id $matchupId") }
            .onStart { emit(Loading()) }

    override fun acceptTvtTopLevelMatchup(topLevelMatchup: TopLevelMatchupType, reward: Reward) =
        accept(topLevelMatchup.id, TopLevelMatchupSubType.ProfessionalSportsTeamStat::class.java)

    override fun acceptPvpTopLevelMatchup(topLevelMatchup: TopLevelMatchupType, reward: Reward) =
        accept(topLevelMatchup.id, TopLevelMatchupSubType.ProfessionalSportsPlayerStat::class.java)

    override fun cancelTvtMatchup(id: String) = cancel(id, TopLevelMatchupSubType.ProfessionalSportsTeamStat::class.java)

    override fun cancelPvpMatchup(id: String) = cancel(id, TopLevelMatchupSubType.ProfessionalSportsPlayerStat::class.java)

    override fun updateMatchupPublicStatus(matchupId: String, public: Boolean): Flow<Async<Boolean>> = change {
        if (matchupId !in contests.value) return@change "No contest has the id $matchupId"
        publicStatus[matchupId] = public
        null
    }

    override fun generateNavigateLink(referralDeeplink: ReferralDeeplink): Flow<Async<String>> = flow {
        emit(Loading())
        fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
        emit(
            Success(
                "https://www.contest-app.example/referral?contestId=${encode(referralDeeplink.contestId)}" +
                    "&referrerId=${encode(referralDeeplink.userId)}&referrerUsername=${encode(referralDeeplink.username)}"
            )
        )
    }

    override suspend fun checkGate(gate: Gate): Boolean = gates.optBoolean(gate.name, false)

    /** The current user takes the first empty side of an open contest and the contest is confirmed. */
    private fun accept(id: String, subtype: Class<*>) = changeContest(id, subtype) { contest ->
        when {
            !contest.isJoinableByCurrentUser(currentUser) -> "You can't join contest $id"
            !currentUser.isVerified(contest.requiredVerificationProcedure()) -> "Verify your identity to join contest $id"
            else -> {
                val open = contest.participantGroups.indexOfFirst { it.participants.isEmpty() }
                val groups = contest.participantGroups.mapIndexed { index, group ->
                    if (index == open) group.copy(participants = listOf(Participant(currentUser))) else group
                }
                store(contest.copy(participantGroups = groups, status = MatchupType.Status.CONFIRMED))
                null
            }
        }
    }

    /** Only the owner cancels, and only while the contest is open. */
    private fun cancel(id: String, subtype: Class<*>) = changeContest(id, subtype) { contest ->
        if (!contest.canSendInvites(currentUser)) return@changeContest "Only the owner can cancel an open contest"
        store(contest.copy(status = MatchupType.Status.CANCELED))
        null
    }

    /** A change to one stored contest of the given kind; apply gives the refusal, or null once done. */
    private fun changeContest(id: String, subtype: Class<*>, apply: (TopLevelMatchupType) -> String?) = change {
        val contest = contests.value[id]
        when {
            contest == null -> "No contest has the id $id"
            !subtype.isInstance(contest.subtype) -> "Contest $id is not of this kind"
            else -> apply(contest)
        }
    }

    private fun store(contest: TopLevelMatchupType) = contests.update { it + (contest.id to contest) }

    /** Runs a change when collected: Loading, then Success(true), or a Fail with the refusal. */
    private fun change(apply: () -> String?): Flow<Async<Boolean>> = flow {
        emit(Loading())
        emit(apply()?.let { failure(it) } ?: Success(true))
    }

    private fun <T> failure(message: String): Async<T> =
        ApolloErrorsException(listOf(message)).let { Fail(it, ErrorEntity.Generic(message, it)) }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    private fun user(json: JSONObject) = LucraUser(
        json.getString("id"),
        json.getString("username"),
        json.optJSONArray("verifiedProcedures")?.let { array ->
            (0 until array.length()).map { VerificationProcedure.valueOf(array.getString(it)) }.toSet()
        } ?: emptySet(),
    )

    private fun team(json: JSONObject) = LucraTeam(json.getString("id"), json.getString("name"), json.getString("abbreviation"))

    private fun schedule(json: JSONObject) = LucraSchedule(
        json.optJSONObject("homeTeam")?.let(::team),
        json.optJSONObject("awayTeam")?.let(::team),
        json.optBoolean("inProgress"),
        json.optString("gameClock"),
    )

    private fun metric(json: JSONObject) = LucraMetric(json.getString("id"), json.getString("displayName"))

    private fun group(json: JSONObject) = ParticipantGroup(
        participants = json.getJSONArray("users").objects().map { Participant(user(it)) },
        professionalTeamStatDetails = json.optJSONObject("team")?.let {
            TeamStatDetails(
                team(it), schedule(json.getJSONObject("schedule")), metric(json.getJSONObject("metric")),
                json.getDouble("metricValue"), json.getDouble("spread"),
            )
        },
        professionalPlayerStatDetails = json.optJSONObject("player")?.let {
            PlayerStatDetails(
                LucraPlayer(it.getString("id"), it.getString("name"), json.optJSONObject("schedule")?.let(::schedule)),
                metric(json.getJSONObject("metric")), json.getDouble("metricValue"), json.getDouble("spread"),
            )
        },
    )

    private fun contest(json: JSONObject) = TopLevelMatchupType(
        id = json.getString("id"),
        subtype = when (val kind = json.getString("kind")) {
            "teamStat" -> TopLevelMatchupSubType.ProfessionalSportsTeamStat
            "playerStat" -> TopLevelMatchupSubType.ProfessionalSportsPlayerStat
            "recreational" -> RecreationalGame(json.getString("gameName"))
            else -> error("Unknown contest kind $kind")
        },
        status = MatchupType.Status.valueOf(json.getString("status")),
        participantGroups = json.getJSONArray("groups").objects().map(::group),
        reward = json.optJSONObject("reward")?.let {
            Reward(it.getString("id"), it.getString("title"), it.getString("descriptor"), it.getString("disclaimer"), it.optString("iconUrl").ifEmpty { null })
        },
        verificationProcedure = VerificationProcedure.valueOf(json.optString("verificationProcedure", "NONE")),
    )

    companion object {
        fun fromFile(path: String = "stubs/contests.json") = InMemoryBackend(File(path).readText())
    }
}
