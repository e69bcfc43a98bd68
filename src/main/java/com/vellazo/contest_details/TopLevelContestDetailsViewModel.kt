/*
 * Turns one matchup, the signed-in user, the app configuration and a referral link into a single
 * screen state, and carries out the share, accept, cancel, reward and navigation actions offered
 * on that screen. The init block reads the contest id and back strategy from the saved state, then
 * starts collectors that copy the repository flows for the matchup, user and configuration into
 * private MutableStateFlows. The referral link is derived from the user and matchup flows.
 * matchupDetailsState combines all of them and maps the matchup subtype to a TeamVTeam or
 * PlayerVPlayer state, or to a Fail. Action methods read the current flow values, write
 * Compose-observed properties such as dialogState and actionLoadingText, and emit one-shot events
 * through shared flows that the UI collects.
 */
package com.vellazo.contest_details

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.vellazo.LucraUser
import com.vellazo.NavigationBackStrategy
import com.vellazo.Reward
import com.vellazo.common.Async
import com.vellazo.common.Async.Companion.asFail
import com.vellazo.common.Async.Companion.asSuccess
import com.vellazo.common.Async.Companion.isFailOrNullValue
import com.vellazo.common.Async.Companion.isSuccessful
import com.vellazo.common.ErrorEntity
import com.vellazo.common.Fail
import com.vellazo.common.Loading
import com.vellazo.common.StateEmitterFlow
import com.vellazo.common.Success
import com.vellazo.common.filterForCompletion
import com.vellazo.common.firstCompletion
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.Companion.toMatchupStatusIndicator
import com.vellazo.contest_list_item.TopLevelContestListItem
import com.vellazo.core.designsystem.component.dialog.ContestDetailsDialog
import com.vellazo.data.model.AlertData
import com.vellazo.data.model.Configuration
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.ReferralRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.contest_repository.ContestRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.data.reward.RewardService
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.di.SdkDependencies
import com.vellazo.events.EventService
import com.vellazo.logger.LucraLogger
import com.vellazo.matchup.MatchupType
import com.vellazo.matchup.RecreationalGame
import com.vellazo.matchup.TopLevelMatchupSubType
import com.vellazo.matchup.TopLevelMatchupType
import com.vellazo.matchup.sports_impl.SportsInterval
import com.vellazo.sports_contests.LucraMetric
import com.vellazo.sports_contests.LucraPlayer
import com.vellazo.sports_contests.LucraTeam
import com.vellazo.sports_contests.LucraWager
import com.vellazo.sports_contests.ShareItem
import com.vellazo.sports_contests.WinState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

/**
 * The ViewModel responsible for providing matchup information to the user.
 * This is the main way for a user to confirm if they want to join a matchup or not.
 * Here we can also share the matchup.
 */
class TopLevelContestDetailsViewModel(
    savedStateHandle: SavedStateHandle,
    internal val contestRepository: ContestRepository,
    private val userRepository: UserRepository,
    private val configurationRepository: ConfigurationRepository,
    internal val referralRepository: ReferralRepository,
    private val deviceSecurity: DeviceSecurity,
    private val lucraLogger: LucraLogger,
    internal val eventService: EventService,
    private val rewardService: RewardService,
    private val featureFlagRepository: FeatureFlagRepository,
) : ViewModel() {

    /**
     * Read from the "contestId" saved-state key in init. It is used once to start the matchup
     * fetch and again to label the reward log message; a null id means no matchup is ever fetched.
     */
    private var originalMatchupId: String? = null

    /**
     * Holds Loading(null) until userRepository.currentUserFlow emits; fetchUser overwrites it with
     * every later emission.
     */
    internal val currentUser: MutableStateFlow<Async<LucraUser>> = MutableStateFlow(Loading(null))
    /**
     * Holds Loading(null) until fetchAndSetupTopLevelMatchup copies the first result of
     * getTopLevelMatchup into it. Share, accept, cancel and reward all read its current value
     * rather than the combined state.
     */
    internal val topLevelMatchupType: MutableStateFlow<Async<TopLevelMatchupType>> =
        MutableStateFlow(Loading(null))
    /**
     * Stays null until the first non-null latest configuration arrives. matchupDetailsState
     * filters out nulls, so no details state is built before a configuration exists.
     */
    private val configuration: MutableStateFlow<Configuration?> = MutableStateFlow(null)

    /**
     * Set once in init from the "navigation_back_strategy" argument; Compose state, so screens
     * reading it recompose on change.
     */
    var navigationBackStrategy: NavigationBackStrategy by mutableStateOf(
        NavigationBackStrategy.ORIGIN_DESTINATION,
    )
        private set

    /** Set when the device has to be secured before a matchup can be accepted. */
    var deviceSecurityRequired: Boolean by mutableStateOf(false)
        private set

    /**
     * Defaults to false and flips only when the SPREADS_ENABLED gate check launched in init
     * returns.
     */
    internal var enableSpread: Boolean by mutableStateOf(false)
        private set

    /**
     * Emitted after a share completes when the user picked ShareItem.Text, so the UI can open the
     * system text-share sheet.
     */
    val promptTextShareSystemMenu: MutableSharedFlow<Unit> = StateEmitterFlow()

    /**
     * An empty string stands for no link. It is used until both the user and the matchup carry a
     * value. transformLatest drops the previous generateNavigateLink flow whenever either input
     * changes.
     * Because the link feeds matchupDetailsState, the arrival of a real link rebuilds the details
     * state a second time.
     */
    val referralLinkForThisContest: StateFlow<String> =
        combine(currentUser, topLevelMatchupType) { currentUserAsync, topLevelMatchupTypeAsync ->
            ReferralLinkLambda()(currentUserAsync, topLevelMatchupTypeAsync)
        }.transformLatest(ReferralLinkTransform(this)).stateIn(
            scope = viewModelScope,
            initialValue = "",
            started = SharingStarted.Eagerly,
        )

    /**
     * Flipped by toggleShowShare and forced to false as soon as shareMatchup starts, so the share
     * picker closes before the network call.
     */
    var showShareContest: Boolean by mutableStateOf(false)
        internal set

    /**
     * Non-null while a share, accept or cancel request is in flight, and holds the text shown with
     * the progress indicator; each action sets it back to null when its result arrives.
     */
    var actionLoadingText: String? by mutableStateOf(null)
        internal set

    /**
     * Only one dialog is shown at a time; every action overwrites it, and clearAlert resets it to
     * None.
     */
    var dialogState: ContestDetailsDialog by mutableStateOf(ContestDetailsDialog.None)
        internal set

    /**
     * Starts as Loading(null) and emits nothing new until the user and matchup flows pass
     * filterForCompletion and a configuration and referral link exist, because combine waits for
     * every source to emit once. Each later emission of any source rebuilds the whole state.
     */
    val matchupDetailsState: StateFlow<Async<MatchupDetailsState>> =
        combine(
            currentUser.filterForCompletion(),
            topLevelMatchupType.filterForCompletion(),
            configuration.filterNotNull(),
            referralLinkForThisContest,
        ) { currentUserAsync, topLevelMatchupTypeAsync, configuration, referralLink ->
            val user = currentUserAsync()
                ?: return@combine failedMatchupDetailsState(
                    "User is not logged in to view matchup details!",
                    currentUserAsync,
                )

            // A completed matchup result with no value, such as a Fail, is mapped to a Fail that
            // keeps the original error through failedMatchupDetailsState.
            val topLevelMatchup = topLevelMatchupTypeAsync()
                ?: return@combine failedMatchupDetailsState(
                    "Matchup not found!",
                    topLevelMatchupTypeAsync,
                )

            // Built only to derive matchupStatusIndicator. It reuses the list-item logic with the
            // configured winner fee rate, live-accept lock window and team size limit, and with
            // the owner username hidden.
            val topLevelContestListItem = TopLevelContestListItem(
                contest = topLevelMatchup,
                currentUser = user,
                contestWinFeeRate = configuration.winnerFeeRate,
                displayOwnerUsername = false,
                automaticallyFailContestsLockedForXMinutes = configuration.liveContestMaxAcceptMinutes,
                referralLink = referralLink,
                maxTeamSize = configuration.maxTeamSize,
            )

            // The first group is resolved relative to the current user, and each subtype branch
            // lays out its first and second sides from these two groups.
            val firstParticipant = topLevelMatchup.firstParticipantGroup(user)
            val secondParticipant = topLevelMatchup.secondParticipantGroup(user)

            // Each handled subtype checks that every participant group has the detail object it
            // needs before it reads any of them. Any other subtype yields a Fail naming the
            // matchup id.
            when (val matchupSubType = topLevelMatchup.subtype) {
                is TopLevelMatchupSubType.ProfessionalSportsTeamStat -> {

                    // This check covers every entry of participantGroups, which is what makes the
                    // later !! reads on professionalTeamStatDetails hold.
                    val participantGroupMissingStats = topLevelMatchup.participantGroups.any { participantGroup ->
                        participantGroup.professionalTeamStatDetails == null
                    }

                    // A single group without team-stat details fails the whole state, rather than
                    // showing a half-filled screen.
                    if (participantGroupMissingStats) {
                        return@combine failedMatchupDetailsState(
                            "Matchup doesn't have the correct stat details! " +
                                "Matchup ID: ${topLevelMatchup.id}",
                        )
                    }

                    // The live flag and the schedule summary further down are both read from the
                    // first participant's schedule only.
                    val gameLive = firstParticipant.professionalTeamStatDetails!!.schedule.inProgress

                    // The second user's win state is derived from the first user's state through
                    // WinState.Loss.getOpposite. Both come from the same
                    // getOutcomeDifferenceAbsAndWinState call, whose pair's second value is the
                    // WinState. The metric comes from the owner's group, not from
                    // firstParticipant.
                    Success(
                        MatchupDetailsState.TeamVTeam(
                            matchupId = topLevelMatchup.id,
                            isLive = gameLive,
                            isUserInvolved = topLevelMatchup.isCurrentUserInvolved(user),
                            firstUser = topLevelMatchup.firstUser(user),
                            secondUser = topLevelMatchup.secondUser(user),
                            firstUsername = topLevelMatchup.firstUsername(user, "You"),
                            secondUsername = topLevelMatchup.secondUser(user)?.username ?: "TBD",
                            firstTeam = firstParticipant.professionalTeamStatDetails!!.team,
                            secondTeam = secondParticipant.professionalTeamStatDetails!!.team,
                            firstUserWinState =
                            topLevelMatchup.getOutcomeDifferenceAbsAndWinState(user).second,
                            secondUserWinState = WinState.Loss.getOpposite(
                                topLevelMatchup.getOutcomeDifferenceAbsAndWinState(user).second,
                            ),
                            reward = topLevelMatchup.tenantReward(),
                            theStatement =
                            matchupSubType.theStatement(
                                currentUser = user,
                                firstUser = topLevelMatchup.firstUser(user),
                                topLevelMatchupType = topLevelMatchup,
                            ),
                            firstTeamSpread =
                            firstParticipant.professionalTeamStatDetails!!.spread,
                            secondTeamSpread =
                            secondParticipant.professionalTeamStatDetails!!.spread,
                            firstTeamMetricValue = wholeNumberOrRoundTwoDecimalString(
                                firstParticipant.professionalTeamStatDetails!!.metricValue,
                            ),
                            secondTeamMetricValue =
                            wholeNumberOrRoundTwoDecimalString(
                                secondParticipant.professionalTeamStatDetails!!.metricValue,
                            ),
                            sharedScheduleStatus =
                            firstParticipant.professionalTeamStatDetails!!.schedule.getGameSummary(),
                            matchupStatusIndicator = topLevelContestListItem.toMatchupStatusIndicator(),
                            canAccept = topLevelMatchup.isJoinableByCurrentUser(user),
                            canSendInvites = topLevelMatchup.canSendInvites(user),
                            metric = topLevelMatchup.ownerParticipantGroup.professionalTeamStatDetails!!.metric,
                            userActionsForMatchup = buildList {
                                // Team matchups offer one action at most. An open matchup gives
                                // the user who can send invites [CANCEL_MATCHUP] and anyone else
                                // [CREATE_SIMILAR_MATCHUP]. A confirmed one gives
                                // [CREATE_SIMILAR_MATCHUP]. A completed one gives
                                // [CREATE_ANOTHER_MATCHUP] only to an involved user, and an
                                // uninvolved viewer gets an empty list.
                                if (topLevelMatchup.isOpen()) {
                                    add(
                                        if (topLevelMatchup.canSendInvites(user)) {
                                            MatchupDetailsState.UserActionForMatchup.CANCEL_MATCHUP
                                        } else {
                                            MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP
                                        },
                                    )
                                } else if (topLevelMatchup.isConfirmed()) {
                                    add(MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP)
                                } else if (topLevelMatchup.isCompletedContest() && topLevelMatchup.isCurrentUserInvolved(user)) {
                                    add(MatchupDetailsState.UserActionForMatchup.CREATE_ANOTHER_MATCHUP)
                                }
                            },
                        ),
                    )
                }
                is TopLevelMatchupSubType.ProfessionalSportsPlayerStat -> {

                    // Same guard as the team branch, applied to the player-stat details.
                    val participantGroupMissingStats = topLevelMatchup.participantGroups.any { participantGroup ->
                        participantGroup.professionalPlayerStatDetails == null
                    }

                    if (participantGroupMissingStats) {
                        return@combine failedMatchupDetailsState(
                            "Matchup doesn't have the correct stat details! " +
                                "Matchup ID: ${topLevelMatchup.id}",
                        )
                    }
                    // Despite the names, these are the first and second groups relative to the
                    // current user, the same lookup as firstParticipant and secondParticipant.
                    val ownerParticipantGroup = topLevelMatchup.firstParticipantGroup(user)
                    val nonOwnerParticipantGroup = topLevelMatchup.secondParticipantGroup(user)

                    // Debug log of the owner spread; the !! holds because the any() check above
                    // covers every participant group.
                    Timber.d(ownerParticipantGroup.professionalPlayerStatDetails!!.spread.toString())

                    // The statement is built from both players, both selected metrics and the
                    // owner group's spread, with SportsInterval.beginning as the interval.
                    Success(
                        MatchupDetailsState.PlayerVPlayer(
                            matchupId = topLevelMatchup.id,
                            firstPlayer = ownerParticipantGroup.professionalPlayerStatDetails!!.player,
                            secondPlayer = nonOwnerParticipantGroup.professionalPlayerStatDetails!!.player,
                            firstPlayerMetricValue = ownerParticipantGroup.professionalPlayerStatDetails!!.metricValue,
                            secondPlayerMetricValue = nonOwnerParticipantGroup.professionalPlayerStatDetails!!.metricValue,
                            isUserInvolved = topLevelMatchup.isCurrentUserInvolved(user),
                            firstUser = topLevelMatchup.firstUser(user),
                            secondUser = topLevelMatchup.secondUser(user),
                            firstUsername = topLevelMatchup.firstUsername(user, "You"),
                            secondUsername = topLevelMatchup.secondUser(user)?.username ?: "TBD",
                            firstUserWinState =
                            topLevelMatchup.getOutcomeDifferenceAbsAndWinState(user).second,
                            secondUserWinState = WinState.Loss.getOpposite(
                                topLevelMatchup.getOutcomeDifferenceAbsAndWinState(user).second,
                            ),
                            reward = topLevelMatchup.tenantReward(),
                            theStatement = matchupSubType.theStatement(
                                currentUser = user,
                                firstUsersSelection =
                                ownerParticipantGroup.professionalPlayerStatDetails!!.metric,
                                firstPlayer = ownerParticipantGroup.professionalPlayerStatDetails!!.player,
                                secondPlayer = nonOwnerParticipantGroup.professionalPlayerStatDetails!!.player,
                                secondUsersSelection =
                                nonOwnerParticipantGroup.professionalPlayerStatDetails!!.metric,
                                spread = ownerParticipantGroup.professionalPlayerStatDetails!!.spread,
                                sportsInterval = SportsInterval.beginning,
                            ),
                            matchupStatusIndicator = topLevelContestListItem.toMatchupStatusIndicator(),
                            canAccept = topLevelMatchup.isJoinableByCurrentUser(user),
                            canSendInvites = topLevelMatchup.canSendInvites(user),
                            metric = topLevelMatchup.ownerParticipantGroup
                                .professionalPlayerStatDetails!!.metric,
                            userActionsForMatchup = buildList {
                                // Unlike the team branch, an open player matchup whose user can
                                // send invites gets two actions in this order:
                                // [CREATE_SIMILAR_MATCHUP, CANCEL_MATCHUP]. All other cases match
                                // the team rules.
                                if (topLevelMatchup.isOpen()) {
                                    if (topLevelMatchup.canSendInvites(user)) {
                                        addAll(
                                            listOf(
                                                MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP,
                                                MatchupDetailsState.UserActionForMatchup.CANCEL_MATCHUP,
                                            ),
                                        )
                                    } else {
                                        add(MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP)
                                    }
                                } else if (topLevelMatchup.isConfirmed()) {
                                    add(MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP)
                                } else if (topLevelMatchup.isCompletedContest() && topLevelMatchup.isCurrentUserInvolved(user)) {
                                    add(MatchupDetailsState.UserActionForMatchup.CREATE_ANOTHER_MATCHUP)
                                }
                            },
                        ),
                    )
                }
                is RecreationalGame -> {

                    // Recreational games are rendered with the player-vs-player state, so this
                    // branch requires professionalPlayerStatDetails on every group.
                    val participantGroupMissingStats = topLevelMatchup.participantGroups.any { participantGroup ->
                        participantGroup.professionalPlayerStatDetails == null
                    }

                    if (participantGroupMissingStats) {
                        return@combine failedMatchupDetailsState(
                            "Matchup doesn't have the correct stat details! " +
                                "Matchup ID: ${topLevelMatchup.id}",
                        )
                    }
                    val ownerParticipantGroup = topLevelMatchup.firstParticipantGroup(user)
                    val nonOwnerParticipantGroup = topLevelMatchup.secondParticipantGroup(user)

                    Timber.d(ownerParticipantGroup.professionalPlayerStatDetails!!.spread.toString())

                    // Same field mapping as the player-stat branch, except that theStatement is
                    // always empty.
                    Success(
                        MatchupDetailsState.PlayerVPlayer(
                            matchupId = topLevelMatchup.id,
                            firstPlayer = ownerParticipantGroup.professionalPlayerStatDetails!!.player,
                            secondPlayer = nonOwnerParticipantGroup.professionalPlayerStatDetails!!.player,
                            firstPlayerMetricValue = ownerParticipantGroup.professionalPlayerStatDetails!!.metricValue,
                            secondPlayerMetricValue = nonOwnerParticipantGroup.professionalPlayerStatDetails!!.metricValue,
                            isUserInvolved = topLevelMatchup.isCurrentUserInvolved(user),
                            firstUser = topLevelMatchup.firstUser(user),
                            secondUser = topLevelMatchup.secondUser(user),
                            firstUsername = topLevelMatchup.firstUsername(user, "You"),
                            secondUsername = topLevelMatchup.secondUser(user)?.username ?: "TBD",
                            firstUserWinState =
                            topLevelMatchup.getOutcomeDifferenceAbsAndWinState(user).second,
                            secondUserWinState = WinState.Loss.getOpposite(
                                topLevelMatchup.getOutcomeDifferenceAbsAndWinState(user).second,
                            ),
                            reward = topLevelMatchup.tenantReward(),
                            theStatement = "",
                            matchupStatusIndicator = topLevelContestListItem.toMatchupStatusIndicator(),
                            canAccept = topLevelMatchup.isJoinableByCurrentUser(user),
                            canSendInvites = topLevelMatchup.canSendInvites(user),
                            metric = topLevelMatchup.ownerParticipantGroup
                                .professionalPlayerStatDetails!!.metric,
                            userActionsForMatchup = buildList {
                                // The action list rules are identical to the player-stat branch.
                                if (topLevelMatchup.isOpen()) {
                                    if (topLevelMatchup.canSendInvites(user)) {
                                        addAll(
                                            listOf(
                                                MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP,
                                                MatchupDetailsState.UserActionForMatchup.CANCEL_MATCHUP,
                                            ),
                                        )
                                    } else {
                                        add(MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP)
                                    }
                                } else if (topLevelMatchup.isConfirmed()) {
                                    add(MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP)
                                } else if (topLevelMatchup.isCompletedContest() && topLevelMatchup.isCurrentUserInvolved(user)) {
                                    add(MatchupDetailsState.UserActionForMatchup.CREATE_ANOTHER_MATCHUP)
                                }
                            },
                        ),
                    )
                }
                else -> {
                    // Reached for any subtype other than the three handled above, producing a Fail
                    // that names the matchup id.
                    failedMatchupDetailsState(
                        "Unknown matchup detected! Matchup ID: ${topLevelMatchup.id}",
                    )
                }
            }
        }.stateIn(
            scope = viewModelScope,
            initialValue = Loading(null),
            started = SharingStarted.Eagerly,
        )

    /**
     * Property initializers above run before this block, so the derived flows are already
     * collecting when the source collectors start. Properties declared after this block are
     * initialized only after it runs, and only methods use them.
     */
    init {
        originalMatchupId = savedStateHandle["contestId"]

        // Holds the name of a NavigationBackStrategy constant when the caller supplies one.
        val navigationBackStrategyString: String? = savedStateHandle["navigation_back_strategy"]

        // A null, empty or blank value such as "  " falls back to ORIGIN_DESTINATION. Any other
        // string must exactly match a constant name, because enum valueOf throws
        // IllegalArgumentException for an unknown name.
        navigationBackStrategy = if (navigationBackStrategyString.isNullOrBlank()) {
            NavigationBackStrategy.ORIGIN_DESTINATION
        } else {
            NavigationBackStrategy.valueOf(navigationBackStrategyString)
        }

        // The matchup, flag, configuration and user fetches each run in their own coroutine, so
        // they complete in no fixed order; the combine above tolerates any order.
        fetchAndSetupTopLevelMatchup(originalMatchupId)
        viewModelScope.launch {
            enableSpread = featureFlagRepository.checkGate(Gate.SPREADS_ENABLED)
        }
        fetchConfiguration()
        fetchUser()
    }

    /**
     * Returns the launched Job. The work runs in a fixed order: resolve the matchup id, close the
     * share picker and show a loading text, update the public flag, clear the loading text, then
     * trigger the text-share prompt and the shared dialog, or an alert when the update failed.
     */
    fun shareMatchup(shareItems: List<ShareItem>) =
        viewModelScope.launch {
            // Without a successful matchup value there is nothing to share, so the method logs and
            // stops without changing any UI state.
            val matchupId = topLevelMatchupType.value.asSuccess()?.invoke()?.id ?: run {
                Timber.e("Unable to share matchup because matchup is not available anymore!")
                return@launch
            }

            showShareContest = false
            actionLoadingText = "Sharing Matchup..."

            Timber.d(
                "matchupId $matchupId setting public to ${
                    shareItems.contains(ShareItem.PublicFeed)
                }",
            )
            // The matchup is made public exactly when PublicFeed is among the selected items, so
            // an empty list makes it non-public. Only the first completed result is awaited;
            // firstOrNull gives null if the flow ends without one.
            val result = contestRepository.updateMatchupPublicStatus(
                matchupId = matchupId,
                public = shareItems.contains(ShareItem.PublicFeed),
            )
                .filterForCompletion()
                .firstOrNull()
            // A failed or missing result is logged, and an alert is shown below in place of the
            // shared dialog. The loading text is still cleared.
            if (result?.isSuccessful() != true) {
                Timber.e(result?.asFail()?.error, "Unable to update Matchup's public status")
            }
            actionLoadingText = null

            // The text prompt is emitted before the dialog state changes, so both events arrive in
            // the same pass.
            if (shareItems.contains(ShareItem.Text)) {
                promptTextShareSystemMenu.tryEmit(Unit)
            }
            dialogState = if (result?.isSuccessful() == true) {
                ContestDetailsDialog.ContestShared(message = null)
            } else {
                ContestDetailsDialog.Alert(
                    AlertData(
                        title = "Oops!",
                        action = "Ok",
                        data = "We are unable to share this matchup at this time. Please try again later!",
                    ),
                )
            }
        }

    /**
     * Called when the current dialog is dismissed; it resets the dialog to None.
     */
    fun clearAlert() {
        dialogState = ContestDetailsDialog.None
    }

    /**
     * The screen-facing view of a matchup, with a first and second side taken relative to the
     * current user. Shared fields live here, and each subtype adds the side data it renders.
     */
    sealed class MatchupDetailsState {

        abstract val matchupId: String
        abstract val isUserInvolved: Boolean
        /**
         * Always present, since the matchup is built around the current user's view.
         */
        abstract val firstUser: LucraUser
        /**
         * Null while nobody has joined the other side yet; in that case the builder sets
         * secondUsername to "TBD".
         */
        abstract val secondUser: LucraUser?
        abstract val firstUsername: String
        abstract val secondUsername: String
        abstract val firstUserWinState: WinState
        abstract val secondUserWinState: WinState
        abstract val reward: Reward?
        abstract val matchupStatusIndicator: MatchupStatusIndicator
        /**
         * Empty for recreational games, because that branch passes "".
         */
        abstract val theStatement: String
        abstract val metric: LucraMetric
        abstract val canSendInvites: Boolean
        abstract val canAccept: Boolean
        /**
         * Ordered list of actions the screen offers, built by the rules in the subtype branches
         * above; it can be empty.
         */
        abstract val userActionsForMatchup: List<UserActionForMatchup>

        /**
         * Team-stat view. Spreads are raw doubles, while metric values are preformatted strings
         * from wholeNumberOrRoundTwoDecimalString. sharedScheduleStatus and isLive both come from
         * the first participant's schedule.
         */
        data class TeamVTeam(
            override val matchupId: String,
            override val isUserInvolved: Boolean,
            override val userActionsForMatchup: List<UserActionForMatchup>,
            override val firstUser: LucraUser,
            override val secondUser: LucraUser?,
            override val firstUsername: String,
            override val secondUsername: String,
            override val firstUserWinState: WinState,
            override val secondUserWinState: WinState,
            val sharedScheduleStatus: String,
            val firstTeam: LucraTeam,
            val secondTeam: LucraTeam,
            val firstTeamSpread: Double,
            val secondTeamSpread: Double,
            val firstTeamMetricValue: String,
            val secondTeamMetricValue: String,
            val isLive: Boolean,
            override val metric: LucraMetric,
            override val reward: Reward?,
            override val matchupStatusIndicator: MatchupStatusIndicator,
            override val theStatement: String,
            override val canAccept: Boolean,
            override val canSendInvites: Boolean,
        ) : MatchupDetailsState()

        /**
         * Player-stat view, also used for recreational games. Its metric values stay as raw
         * doubles, unlike the string values in TeamVTeam.
         */
        data class PlayerVPlayer(
            override val matchupId: String,
            override val isUserInvolved: Boolean,
            override val firstUser: LucraUser,
            override val secondUser: LucraUser?,
            override val firstUsername: String,
            override val secondUsername: String,
            override val firstUserWinState: WinState,
            override val secondUserWinState: WinState,
            override val reward: Reward?,
            override val matchupStatusIndicator: MatchupStatusIndicator,
            override val theStatement: String,
            override val metric: LucraMetric,
            override val canSendInvites: Boolean,
            override val canAccept: Boolean,
            override val userActionsForMatchup: List<UserActionForMatchup>,
            val firstPlayer: LucraPlayer,
            val secondPlayer: LucraPlayer,
            val firstPlayerMetricValue: Double,
            val secondPlayerMetricValue: Double,
        ) : MatchupDetailsState() {
            // Builds a wager from the first side's data for callers that take a LucraWager. The
            // stat is the shared metric, the target margin is the first player's metric value, and
            // the three adjustment factors are 0.0. It throws if the first player has no schedule.
            fun getFirstWagerCompat(): LucraWager {
                val wagerStart = firstPlayer.schedule!!
                return LucraWager(
                    stat = metric,
                    targetMargin = firstPlayerMetricValue,
                    player = firstPlayer,
                    schedule = wagerStart,
                    roundTempWinFactor = 0.0,
                    targetMarginSpreadAdjust = 0.0,
                    systemAutoLineMargin = 0.0,
                )
            }

            // Mirror of getFirstWagerCompat for the second player, using secondPlayerMetricValue
            // as the target margin; it likewise requires a non-null schedule.
            fun getSecondWagerCompat(): LucraWager {
                return LucraWager(
                    stat = metric,
                    targetMargin = secondPlayerMetricValue,
                    player = secondPlayer,
                    schedule = secondPlayer.schedule!!,
                    roundTempWinFactor = 0.0,
                    targetMarginSpreadAdjust = 0.0,
                    systemAutoLineMargin = 0.0,
                )
            }
        }

        /**
         * Actions the screen can offer. userActionClicked maps each to a dialog or a navigation
         * event.
         */
        enum class UserActionForMatchup {
            CREATE_SIMILAR_MATCHUP,
            CANCEL_MATCHUP,
            CREATE_ANOTHER_MATCHUP,
        }

        /**
         * Summary of the matchup's progress, derived from contest status by
         * toMatchupStatusIndicator.
         */
        sealed interface MatchupStatusIndicator {

            /**
             * Used for LOCKED matchups; the statement is the list item's userResults text.
             */
            data class InProgress(
                val inProgressStatement: String,
                val winState: WinState,
            ) : MatchupStatusIndicator

            /**
             * Used for CLOSED and CLOSED_TIE; currentUserWon depends on this type.
             */
            data class FinishedResult(
                val finishedStatement: String,
                val winState: WinState,
            ) : MatchupStatusIndicator

            /**
             * Used for CONFIRMED matchups of the three supported subtypes, always with the text
             * "Game to Start".
             */
            data class ConfirmedPending(
                val pendingMessage: String,
            ) : MatchupStatusIndicator

            /**
             * Used for OPEN matchups, which still await an opponent.
             */
            data object WaitingToJoin : MatchupStatusIndicator

            /**
             * Used for every status not matched elsewhere; it carries userResults as its reason.
             */
            data class Generic(
                val reason: String,
            ) : MatchupStatusIndicator

            companion object {
                /**
                 * Reads results, win state and first username from the list item before branching
                 * on status. For example, a CLOSED contest with a Win state and a first username
                 * of "You" gives FinishedResult("You won!", Win), and a LOCKED contest wraps
                 * userResults in InProgress.
                 */
                fun TopLevelContestListItem.toMatchupStatusIndicator(): MatchupStatusIndicator {
                    val firstUserResults = userResults()
                    val firstUserWinState = userWinState
                    val firstUsername = firstUsername("You")
                    return when (contest.status) {
                        MatchupType.Status.CLOSED,
                        MatchupType.Status.CLOSED_TIE,
                        -> {
                            // The sentence is chosen only by the first user's win state, so
                            // CLOSED_TIE still reads "won" or "lost" if the win state says so.
                            FinishedResult(
                                finishedStatement =
                                when (firstUserWinState) {
                                    WinState.Loss -> "$firstUsername lost."
                                    WinState.Tie -> "$firstUsername tied."
                                    WinState.Win -> "$firstUsername won!"
                                },
                                winState = firstUserWinState,
                            )
                        }

                        MatchupType.Status.LOCKED ->
                            InProgress(
                                inProgressStatement = firstUserResults,
                                winState = firstUserWinState,
                            )

                        MatchupType.Status.OPEN -> {
                            WaitingToJoin
                        }

                        // Pending text depends on the subtype.
                        MatchupType.Status.CONFIRMED -> {
                            when (contest.subtype) {
                                TopLevelMatchupSubType.ProfessionalSportsTeamStat,
                                TopLevelMatchupSubType.ProfessionalSportsPlayerStat,
                                is RecreationalGame,
                                -> {
                                    ConfirmedPending("Game to Start")
                                }
                                else -> { throw NotImplementedError() }
                            }
                        }

                        else -> Generic(firstUserResults)
                    }
                }
            }
        }

        /**
         * True only if the matchup has finished, the current user took part, and the first side,
         * which belongs to the current user, won. An uninvolved viewer therefore always gets
         * false.
         */
        fun currentUserWon(): Boolean {
            return matchupStatusIndicator is MatchupStatusIndicator.FinishedResult &&
                isUserInvolved && firstUserWinState == WinState.Win
        }
    }

    /**
     * Wraps a message into a Fail whose ErrorEntity carries the friendly text. When mapFailureFrom
     * is a Fail, its original error is kept as the Fail's error. Otherwise, including a null
     * argument, a new IllegalStateException with the same message is used.
     */
    private fun failedMatchupDetailsState(
        friendlyMessage: String,
        mapFailureFrom: Async<*>? = null,
    ): Fail<MatchupDetailsState> {
        return mapFailureFrom?.asFail()?.let {
            Fail(
                it.error,
                ErrorEntity.Generic(friendlyMessage, IllegalStateException(friendlyMessage)),
            )
        } ?: Fail(
            IllegalStateException(friendlyMessage),
            ErrorEntity.Generic(friendlyMessage, IllegalStateException(friendlyMessage)),
        )
    }

    /**
     * Copies every emission of the matchup flow into topLevelMatchupType for the ViewModel's
     * lifetime, so later updates to the matchup refresh the screen.
     */
    private fun fetchAndSetupTopLevelMatchup(matchupId: String?) {
        viewModelScope.launch {
            // A missing or blank contest id sets a Fail, so the screen shows its error line.
            FetchAndSetupTopLevelMatchupLambda(matchupId, this@TopLevelContestDetailsViewModel).run()
        }
    }

    /**
     * Mirrors each non-null configuration into the local flow for as long as viewModelScope lives.
     */
    private fun fetchConfiguration() {
        configurationRepository.latestConfiguration
            .filterNotNull()
            .onEach {
                configuration.value = it
            }
            .launchIn(viewModelScope)
    }

    /**
     * Mirrors every user emission, including failures, into currentUser; the returned Job is not
     * kept by init.
     */
    private fun fetchUser(): Job {
        return viewModelScope.launch {
            userRepository.currentUserFlow.collect(FetchUserCollector(this@TopLevelContestDetailsViewModel))
        }
    }

    /**
     * One-shot event carrying the current details state, emitted when CREATE_SIMILAR_MATCHUP is
     * clicked so the UI can prefill a new matchup.
     */
    val createSimilarNavigationIntent: MutableSharedFlow<MatchupDetailsState> = StateEmitterFlow()
    /**
     * One-shot event with no payload, emitted when CREATE_ANOTHER_MATCHUP is clicked.
     */
    val createAnotherNavigationIntent: MutableSharedFlow<Unit> = StateEmitterFlow()

    /**
     * Dismisses the device-security prompt set by acceptContestClicked.
     */
    fun hideSecurityRequired() {
        deviceSecurityRequired = false
    }

    /**
     * Opens or closes the share picker; shareMatchup also closes it.
     */
    fun toggleShowShare() {
        showShareContest = !showShareContest
    }

    /**
     * Lets the UI open a dialog directly, for example a confirmation before an action.
     */
    fun setDialog(dialog: ContestDetailsDialog) {
        dialogState = dialog
    }

    /**
     * Checks run in a fixed order, and the first one that fails sets a dialog or flag and stops
     * the launch: device secured, user known, matchup state present, user verified for the
     * matchup's procedure, and matchup still joinable. Only when all pass does acceptContest start
     * the request.
     */
    fun acceptContestClicked(context: Context) = viewModelScope.launch {
        // The Context is used only for this device-security check.
        val isDeviceSecured = deviceSecurity.isDeviceSecured(context)

        if (!isDeviceSecured) {
            deviceSecurityRequired = true
            return@launch
        }

        // Takes the user via firstCompletion on the flow rather than its current value, so a user
        // still in Loading does not end the accept early.
        val user = currentUser.firstCompletion()

        if (user.isFailOrNullValue()) {
            dialogState = ContestDetailsDialog.FailedToAccept("Unable to determine if user is logged in! Please try again later!")
            Timber.e(user.asFail()?.error, "Unable to determine if user is logged in to create matchup!")
            return@launch
        }

        // Both the combined state and the raw matchup must hold values, since the steps below read
        // the raw matchup and assert non-null.
        if (matchupDetailsState.value.isFailOrNullValue() || topLevelMatchupType.value.isFailOrNullValue()) {
            Timber.e("Somehow we've lost matchup details state when accept was clicked!")
            dialogState = ContestDetailsDialog.Alert(
                AlertData(
                    title = "Oops!",
                    action = "Ok",
                    data = "Looks like we can't accept this matchup at this time. Please try again later!",
                ),
            )
            return@launch
        }

        // This local shadows the currentUser flow field for the rest of the block; it is read from
        // the flow's current value after the checks above.
        val currentUser = currentUser.value()!!

        val topLevelMatchupTypeValue = topLevelMatchupType.value()!!

        // The verification procedure comes from the matchup. An unverified user is sent to the
        // IdVerification dialog for that procedure instead of joining.
        if (!currentUser.isVerified(topLevelMatchupTypeValue.requiredVerificationProcedure())) {
            dialogState = ContestDetailsDialog.IdVerification(topLevelMatchupTypeValue.requiredVerificationProcedure())
            return@launch
        }

        // Rechecks joinability against the freshest matchup value, since the status may have
        // changed after the screen was built.
        if (!topLevelMatchupTypeValue.isJoinableByCurrentUser(currentUser)) {
            Timber.e("Somehow the user was able to invoke join even though it's no longer open!")
            dialogState = ContestDetailsDialog.Alert(
                AlertData(
                    title = "Oops!",
                    action = "Ok",
                    data = "Looks like this matchup is no longer open!",
                ),
            )
            return@launch
        }

        // acceptContest launches its own coroutine, so this launch finishes without waiting for
        // the accept result.
        acceptContest(topLevelMatchupTypeValue)
    }

    /**
     * Sends the accept request for the matchup's subtype and clears the loading text when the
     * first completed result arrives. A team or player matchup must have a tenant reward, because
     * the !! reads below throw otherwise.
     */
    private fun acceptContest(topLevelMatchupType: TopLevelMatchupType) {
        viewModelScope.launch {

            actionLoadingText = "Accepting Matchup..."
            val acceptTopLevelMatchupFlow =
                when (topLevelMatchupType.subtype) {
                    is TopLevelMatchupSubType.ProfessionalSportsTeamStat -> {
                        val reward = topLevelMatchupType.tenantReward()!!
                        contestRepository.acceptTvtTopLevelMatchup(
                            topLevelMatchup = topLevelMatchupType,
                            reward = reward,
                        )
                    }
                    is TopLevelMatchupSubType.ProfessionalSportsPlayerStat -> {
                        val reward = topLevelMatchupType.tenantReward()!!
                        contestRepository.acceptPvpTopLevelMatchup(
                            topLevelMatchup = topLevelMatchupType,
                            reward = reward,
                        )
                    }
                    else -> {
                        TODO("Introduce support for other top level matchup sub types")
                    }
                }

            // Only completed results reach the collector. Success shows ContestAccepted and emits
            // the contest-created event, while failure logs and shows FailedToAccept.
            acceptTopLevelMatchupFlow
                .filterForCompletion()
                .collect(AcceptContestResultCollector(Dispatchers.IO, this@TopLevelContestDetailsViewModel, topLevelMatchupType))
        }
    }

    /**
     * Returns the launched Job. It resolves the matchup, picks the cancel call for its subtype,
     * shows a loading text and collects the result.
     */
    fun cancelContest() = viewModelScope.launch {
        // Without a successful matchup value an alert is shown and no request is made.
        val topLevelMatchupType = topLevelMatchupType.value.asSuccess()?.invoke() ?: run {
            Timber.e("Somehow we've lost matchup details state when cancel was clicked!")
            dialogState = ContestDetailsDialog.Alert(
                AlertData(
                    title = "Oops!",
                    action = "Ok",
                    data = "We are unable to cancel this matchup at this time. Please try again later!",
                ),
            )
            return@launch
        }

        // The id passed is the current matchup's id, not originalMatchupId.
        val cancelMatchupFlow =
            when (topLevelMatchupType.subtype) {
                is TopLevelMatchupSubType.ProfessionalSportsTeamStat -> {
                    contestRepository.cancelTvtMatchup(topLevelMatchupType.id)
                }
                is TopLevelMatchupSubType.ProfessionalSportsPlayerStat -> {
                    contestRepository.cancelPvpMatchup(topLevelMatchupType.id)
                }
                else -> {
                    TODO("Support GYP cancellation")
                }
            }

        actionLoadingText = "Cancelling Matchup..."

        // Success clears the loading text and shows ContestHasBeenCanceled; a failure also clears
        // it, logs the error and shows FailedToCancel.
        cancelMatchupFlow.collect(CancelContestResultCollector(Dispatchers.IO, this@TopLevelContestDetailsViewModel))
    }

    /**
     * CANCEL_MATCHUP only opens a confirmation dialog, while the create actions emit navigation
     * events.
     */
    fun userActionClicked(userActionForMatchup: MatchupDetailsState.UserActionForMatchup) {
        when (userActionForMatchup) {
            MatchupDetailsState.UserActionForMatchup.CANCEL_MATCHUP -> {
                dialogState = ContestDetailsDialog.CancelContest
            }
            MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP -> {
                // The event is emitted only when the details state is a success with a value, so
                // clicks during loading or after a failure do nothing.
                matchupDetailsState.value.asSuccess()?.invoke()?.let {
                    createSimilarNavigationIntent.tryEmit(it)
                }
            }

            MatchupDetailsState.UserActionForMatchup.CREATE_ANOTHER_MATCHUP -> {
                createAnotherNavigationIntent.tryEmit(Unit)
            }
        }
    }

    /**
     * Claims the matchup's tenant reward, but only once the contest has completed; it logs and
     * returns when the matchup or reward is missing.
     */
    fun rewardClicked() {
        val topLevelMatchup = topLevelMatchupType.value.asSuccess()?.invoke()
        if (topLevelMatchup == null) {
            Timber.e("Reward wasn't available to redeem for matchup id: $originalMatchupId")
            return
        }
        val reward = topLevelMatchup.tenantReward()
        if (reward == null) {
            // The owner's user id is logged here, since the matchup exists but has no reward to
            // claim.
            val ownerId = topLevelMatchup.ownerParticipant?.user?.id
            Timber.e("Reward wasn't available to redeem for owner participant id: $ownerId")
            return
        }
        if (topLevelMatchup.isCompletedContest()) {
            // Nothing happens when no reward provider is registered, because of the safe call.
            rewardService.rewardProvider?.claimReward(reward)
        }
    }

    companion object {
        /**
         * Builds the ViewModel from the shared SDK dependencies. The SavedStateHandle created from
         * the navigation arguments supplies the "contestId" and "navigation_back_strategy" keys
         * that init reads.
         */
        fun Factory(deps: SdkDependencies): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                TopLevelContestDetailsViewModel(
                    savedStateHandle = this.createSavedStateHandle(),
                    contestRepository = deps.contestRepository,
                    userRepository = deps.userRepository,
                    configurationRepository = deps.configurationRepository,
                    referralRepository = deps.referralRepository,
                    deviceSecurity = deps.deviceSecurity,
                    lucraLogger = deps.lucraLogger,
                    eventService = deps.eventService,
                    rewardService = deps.rewardService,
                    featureFlagRepository = deps.featureFlagRepository,
                )
            }
        }
    }
}
