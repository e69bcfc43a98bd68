/*
 * Renders the contest details screen. It watches the view model's matchup details and invite link
 * flows, starts three event collectors once, and stacks the permission prompt, security dialog,
 * loading dialog, contest dialogs, share sheet and win confetti over the scrollable content. User
 * actions go back to the view model or to the navigation lambdas passed in. Accepting a contest
 * goes through a location check that receives the two remembered location states, so the check and
 * the permission prompt share a pending action.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.vellazo.contest_details

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.core.widgets.Optimizer
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellazo.NavigationBackStrategy
import com.vellazo.VerificationProcedure
import com.vellazo.common.Async
import com.vellazo.common.Success
import com.vellazo.common.formattedSpreadValue
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.FinishedResult
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.InProgress
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.WaitingToJoin
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.TeamVTeam
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.PermissionActionContents
import com.vellazo.core.designsystem.component.PermissionActions
import com.vellazo.core.designsystem.component.ScrollableMinScreenWrapper
import com.vellazo.core.designsystem.component.SecurityRequiredDialog
import com.vellazo.core.designsystem.component.button.LucraFlatButton
import com.vellazo.core.designsystem.component.button.LucraTextButton
import com.vellazo.core.designsystem.component.confetti.KonfettiView
import com.vellazo.core.designsystem.component.confetti.PartyPresets
import com.vellazo.core.designsystem.component.contests.AcceptContestOverlay
import com.vellazo.core.designsystem.component.contests.ShareContestBottomSheet
import com.vellazo.core.designsystem.component.contests.matchuptype.MatchupBannerPlayerParticipants
import com.vellazo.core.designsystem.component.contests.matchuptype.MatchupBannerTeamParticipants
import com.vellazo.core.designsystem.component.contests.matchuptype.PlayerVPlayerTopLevelMatchupStatRowDetails
import com.vellazo.core.designsystem.component.dialog.ContestDetailsDialog
import com.vellazo.core.designsystem.component.dialog.HandleDialogState
import com.vellazo.core.designsystem.component.dialog.LoadingDialog
import com.vellazo.core.designsystem.component.fakes.fakeLucraUser
import com.vellazo.core.designsystem.component.fakes.fakeSchedule
import com.vellazo.core.designsystem.component.text.TextAllCaps
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.Bright_Orange
import com.vellazo.core.designsystem.theme.Error_Light
import com.vellazo.core.designsystem.theme.Live_Game_Green
import com.vellazo.core.designsystem.theme.White
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.bright_Orange
import com.vellazo.core.designsystem.theme.error_Light
import com.vellazo.core.designsystem.theme.h15Font
import com.vellazo.core.designsystem.theme.h2Font
import com.vellazo.core.designsystem.theme.h3Font
import com.vellazo.core.designsystem.theme.h4Font
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.live_Game_Green
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onPrimaryColor
import com.vellazo.core.designsystem.theme.primaryColor
import com.vellazo.core.designsystem.theme.tertiaryColor
import com.vellazo.core.designsystem.theme.white
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.matchup.sports_impl.SportsInterval
import com.vellazo.sports_contests.LucraMetric
import com.vellazo.sports_contests.ShareItem
import com.vellazo.sports_contests.WinState
import kotlinx.coroutines.launch

/**
 * Sample team-versus-team state built from fake user and schedule data. The !! on both teams
 * throws when this file's top-level values are first set up if the fake schedule has no home or
 * away team.
 */
private val fakeTvtDetails = TopLevelContestDetailsViewModel.MatchupDetailsState.TeamVTeam(
	"fds",
	true,
	listOf(),
	fakeLucraUser,
	fakeLucraUser,
	"You",
	"TBD",
	WinState.Win,
	WinState.Loss,
	"8:13 - 3Q",
	fakeSchedule.homeTeam!!,
	fakeSchedule.awayTeam!!,
	-3.0,
	3.0,
	"10",
	"21",
	false,
	LucraMetric.points,
	null,
	TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.InProgress(
		inProgressStatement = "You're winning!", winState = WinState.Win
	),
	"You win if you win, wow!",
	true,
	false,
)

/**
 * By default the view model comes from a factory fed with the SDK dependencies in the current
 * composition local, so callers only pass one for tests or previews.
 */
@Composable
fun TopLevelContestDetailsScreen(
	onBackClick: (NavigationBackStrategy) -> Unit,
	viewModel: TopLevelContestDetailsViewModel = viewModel<TopLevelContestDetailsViewModel>(
		factory = TopLevelContestDetailsViewModel.Factory(LocalSdkDependencies.current)
	),
	navigateToCreateTopLevelMatchup: (String?) -> Unit,
	navigateToAddFunds: () -> Unit,
	navigateToVerifyId: (VerificationProcedure) -> Unit,
) {
	// Both flows are read as Compose state, so any new emission recomposes the parts that read
	// them.
	val matchupDetailsState = viewModel.matchupDetailsState.collectAsState()
	val inviteLinkState = viewModel.referralLinkForThisContest.collectAsState()
	val context = LocalContext.current
	
	// Keyed on Unit, so the three collectors start once when the screen enters composition and are
	// cancelled together when it leaves.
	LaunchedEffect(Unit) {
		launch {
			collectPromptTextShareSystemMenu(viewModel, context, inviteLinkState)
		}
		launch {
			collectCreateSimilarNavigationIntent(viewModel, navigateToCreateTopLevelMatchup)
		}
		launch {
			collectCreateAnotherNavigationIntent(viewModel, navigateToCreateTopLevelMatchup)
		}
	}
	
	// Controls whether the permission prompt shows its allow and deny buttons.
	val showLocationPermission = remember { mutableStateOf(false) }

	// Action to run once the location permission prompt is accepted
	val afterLocationPermitted = remember { mutableStateOf<() -> Unit>({}) }

	val permissionActionContents = PermissionActionContents.Location

	// When the prompt is answered, the pending action runs and is then reset to a no-op, so a
	// later answer can't repeat the same acceptance.
	PermissionActions(
		permissionActionContents = permissionActionContents,
		showAllowAndDenyButtons = showLocationPermission.value,
		onDismissRequest = {
			showLocationPermission.value = false
		},
		onAllowAndDenyRequest = {
			showLocationPermission.value = false

			afterLocationPermitted.value.invoke()
			afterLocationPermitted.value = {}
		})
	
	SecurityRequiredDialog(
		context,
		onDismiss = viewModel::hideSecurityRequired,
		securityRequired = viewModel.deviceSecurityRequired
	)

	// Shown only while the view model has non-empty loading text, and it cannot be cancelled, so
	// it stays until that text clears.
	if (!viewModel.actionLoadingText.isNullOrEmpty()) {
		LoadingDialog(cancelable = false, text = viewModel.actionLoadingText ?: "Loading")
	}

	ScrollableMinScreenWrapper {
		TopLevelContestDetailsContent(
			onBackClick,
			viewModel,
			matchupDetailsState,
			it
		)
	}
	
	// The accept overlay takes priority: while this dialog state is active, HandleDialogState is
	// not composed at all.
	if (viewModel.dialogState is ContestDetailsDialog.AcceptThisContest) {
		AcceptContestOverlay(
			onClickProcessAcceptContest = {
				onAcceptContestClicked(
					viewModel,
					context,
					afterLocationPermitted,
					showLocationPermission
				)
			},
			onClickDontProcessAcceptContest = viewModel::clearAlert
		)
	} else {
		// Handles every other dialog state. "Ok" leaves the screen with the back strategy that the
		// view model currently holds.
		HandleDialogState(
			onClickCancelContest = viewModel::cancelContest,
			onClickEdit1 = {},
			onClickVerifyIdentity = navigateToVerifyId,
			onClickNavigateAddFunds = navigateToAddFunds,
			onClickOk = { onBackClick(viewModel.navigationBackStrategy) },
			onClickNoThanks = viewModel::clearAlert,
			dialogState = viewModel.dialogState,
			inviteLink = inviteLinkState.value,
		)
	}
	
	// On dismissal, the share items chosen in the sheet go to onShareMatchup along with the
	// view model.
	ShareContestBottomSheet(
		isPresented = viewModel.showShareContest,
		inviteLink = inviteLinkState.value,
		onDismissRequest = { shareItems: List<ShareItem> ->
			onShareMatchup(
				viewModel,
				shareItems
			)
		},
	)
	
	// Confetti fills the screen only when the details state has a success value and that value
	// reports that the current user won. Otherwise the chain stops at the first null.
	Async.asSuccess(matchupDetailsState.value)
		?.invoke()
		?.takeIf { it.currentUserWon() }
		?.let {
			KonfettiView(
				modifier = Modifier.fillMaxSize(),
				parties = PartyPresets.explode(),
			)
		}
}

/*
 * Renders the statement text held by a matchup details state as a centred heading, for use inside
 * the contest details screen.
 */
// Draws the contest statement centred across the full width.
@Composable
internal fun MatchupStatement(
    unwrappedDetailsState: TopLevelContestDetailsViewModel.MatchupDetailsState,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so anything it adds wraps outside the full
    // width and the 32 dp top and bottom padding set here.
    Text(
        text = unwrappedDetailsState.theStatement,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        color = White.onBackgroundColor(),
        textAlign = TextAlign.Center,
        style = h2Font(),
    )
}

/*
 * Renders the action area of a matchup's details screen from a state object and hands each tap to
 * the view model or to matchupActionClick. The state's two flags choose the single primary button,
 * and its list of user actions drives a centred row of smaller buttons. The composable keeps no
 * state of its own.
 */
// Shows the accept or invite button and the per-user action buttons for a matchup.
@Composable
internal fun MatchupActionButtons(

    unwrappedDetailsState: TopLevelContestDetailsViewModel.MatchupDetailsState,
    viewModel: TopLevelContestDetailsViewModel,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // canAccept is checked first, so when both flags are true only the accept button shows;
        // when neither is true, no primary button is drawn.
        if (unwrappedDetailsState.canAccept) {
            // The tap only sets the AcceptThisContest dialog on the view model; nothing is
            // accepted directly here.
            LucraTextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                text = "ACCEPT MATCHUP",
                onClick = { viewModel.setDialog(ContestDetailsDialog.AcceptThisContest) }
            )
        } else if (unwrappedDetailsState.canSendInvites) {
            LucraTextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                text = "SEND MORE INVITES",
                onClick = { viewModel.toggleShowShare() }
            )
        }

        // Skipping the Row on an empty list means no empty full-width row is laid out.
        if (unwrappedDetailsState.userActionsForMatchup.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // chunked(2) splits five actions into chunks of 2, 2 and 1, but every chunk emits
                // into this same Row, so all five buttons sit side by side in list order.
                unwrappedDetailsState.userActionsForMatchup
                    .chunked(2).forEach { twoButtons ->
                        twoButtons.forEach {
                            // Each button's lambda captures its own action, so matchupActionClick
                            // receives the action that was tapped.
                            MatchupUserActionButton(
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .padding(horizontal = 8.dp),
                                userActionForMatchup = it,
                                onClick = {
                                    onUserActionClicked(viewModel, it)
                                }
                            )
                        }
                    }
            }
        }

    }
}

/*
 * Renders two pieces of the contest details screen: a flat button labelled from a matchup user
 * action, and a stat row that colors each side by its win state and then picks a team or player
 * layout. Both read values from the view model's MatchupDetailsState and keep no state of their
 * own. The button reports presses to its caller.
 */
/**
 * The click passes back the same action value the label was built from, so the caller decides what
 * each press does.
 */
@Composable
private fun MatchupUserActionButton(
    modifier: Modifier = Modifier,
    userActionForMatchup: TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup,
    onClick: (TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup) -> Unit,
) {
    // This when is used as a value and has no else branch, so it must cover every action, and a
    // new action needs a label here before the code compiles.
    val text = when (userActionForMatchup) {
        TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup.CREATE_SIMILAR_MATCHUP -> {
            "CREATE SIMILAR"
        }
        TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup.CANCEL_MATCHUP -> {
            "CANCEL MATCHUP"
        }
        TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup.CREATE_ANOTHER_MATCHUP -> {
            "CREATE ANOTHER MATCHUP"
        }
    }
    LucraFlatButton(
        modifier = modifier,
        text = text,
        textColor = onBackgroundColor(white),
        onClick = {
            onClick(userActionForMatchup)
        },
    )
}

@Composable
internal fun MatchupStatRow(
    unwrappedDetailsState: TopLevelContestDetailsViewModel.MatchupDetailsState,
    enableSpread: Boolean,
    modifier: Modifier = Modifier,
) {
    // Each side is colored on its own. Win gives green, Loss gives the error color, and any other
    // state falls to orange through onBackgroundColor. For example, a first user at Win and a
    // second at Loss get green and the error color.
    val firstTeamColorDetails = when (unwrappedDetailsState.firstUserWinState) {
        WinState.Win -> live_Game_Green
        WinState.Loss -> error_Light
        else -> onBackgroundColor(bright_Orange)
    }
    val secondTeamColorDetails = when (unwrappedDetailsState.secondUserWinState) {
        WinState.Win -> live_Game_Green
        WinState.Loss -> error_Light
        else -> onBackgroundColor(bright_Orange)
    }
    when (unwrappedDetailsState) {
        is TopLevelContestDetailsViewModel.MatchupDetailsState.TeamVTeam -> {
            // Only the team layout adds fillMaxWidth and 16dp padding on top of the caller's
            // modifier. The player layout below receives the modifier unchanged.
            TeamVTeamStatRow(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                details = unwrappedDetailsState,
                enableSpread = enableSpread,
                ownerScoreColor = firstTeamColorDetails,
                opponentScoreColor = secondTeamColorDetails,
            )
        }
        is TopLevelContestDetailsViewModel.MatchupDetailsState.PlayerVPlayer -> {
            // Each side's metric, line value and schedule come from its compat wager. The interval
            // is always SportsInterval.beginning, whatever the state holds.
            PlayerVPlayerTopLevelMatchupStatRowDetails(
                firstMatchupItem = unwrappedDetailsState.firstPlayer,
                firstWager = unwrappedDetailsState.getFirstWagerCompat().metric,
                firstLine = unwrappedDetailsState.getFirstWagerCompat().metricValue,
                firstSchedule = unwrappedDetailsState.getFirstWagerCompat().schedule,
                secondMatchupItem = unwrappedDetailsState.secondPlayer,
                secondWager = unwrappedDetailsState.getSecondWagerCompat().metric,
                secondLine = unwrappedDetailsState.getSecondWagerCompat().metricValue,
                secondSchedule = unwrappedDetailsState.getSecondWagerCompat().schedule,
                interval = SportsInterval.beginning,
                modifier = modifier,
                firstTeamColorDetails = firstTeamColorDetails,
                secondTeamColorDetails = secondTeamColorDetails,
            )
        }
    }
}

/*
 * Maps each matchup status variant to centred h2 text, colouring in-progress text by win state and
 * placing an optional icon above finished results. The caller passes in the indicator and a
 * modifier, and the modifier goes on the outermost element of whichever branch is drawn.
 */
// Renders the status text for a matchup, plus the result icon once it is finished,
// chosen by the matchup's current status indicator.

@Composable
internal fun MatchupStatusIndicator(
    modifier: Modifier = Modifier,
    indicator: MatchupDetailsState.MatchupStatusIndicator,
) {
    when (indicator) {

        is MatchupDetailsState.MatchupStatusIndicator.Generic -> {
            Text(
                modifier = modifier,
                text = indicator.reason,
                textAlign = TextAlign.Center,
                color = onBackgroundColor(),
                style = h2Font(),
            )
        }

        is MatchupDetailsState.MatchupStatusIndicator.ConfirmedPending -> {
            // This branch looks the same as the generic one; only the field that supplies the text
            // differs.
            Text(
                modifier = modifier,
                text = indicator.pendingMessage,
                textAlign = TextAlign.Center,
                color = onBackgroundColor(),
                style = h2Font(),
            )
        }

        is MatchupDetailsState.MatchupStatusIndicator.InProgress -> {
            // Win shows green and Loss shows the error colour; any other win state falls back to
            // Bright_Orange passed through onBackgroundColor.
            val color = when (indicator.winState) {
                WinState.Win -> Live_Game_Green
                WinState.Loss -> Error_Light
                else -> onBackgroundColor(Bright_Orange)
            }
            Text(
                modifier = modifier,
                text = indicator.inProgressStatement,
                textAlign = TextAlign.Center,
                color = color,
                style = h2Font(),
            )
        }

        is MatchupDetailsState.MatchupStatusIndicator.FinishedResult -> {
            // The modifier sits on the Column rather than the Text, so the icon and statement are
            // placed together as one block.
            Column(
                modifier = modifier,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When no icon is found for this win state, only the statement is shown and no
                // empty 80 dp space is left. The padding comes after size, so its 16 dp is taken
                // out of the 80 dp box, leaving 64 dp of height for the image. The null
                // description means screen readers skip the image.
                LucraIcons.findWinStateContestIcon(indicator.winState)?.let { icon ->
                    Image(
                        modifier = Modifier
                            .size(80.dp)
                            .padding(bottom = 16.dp)
                            .align(Alignment.CenterHorizontally),
                        painter = painterResource(icon),
                        contentDescription = null,
                    )
                }

                Text(
                    text = indicator.finishedStatement,
                    textAlign = TextAlign.Center,
                    color = onBackgroundColor(),
                    style = h2Font(),
                )
            }
        }

        // This case is matched by equality rather than a type check and draws nothing, so the
        // modifier is never applied.
        MatchupDetailsState.MatchupStatusIndicator.WaitingToJoin -> { }
    }
}

/*
 * Draws the matchup details banner for a contest: a fixed-height header with a top bar and, once
 * the details have loaded, the two participants. The composable takes an Async details state and
 * picks a team-versus-team or player-versus-player layout from the loaded value's subtype. Back
 * clicks are passed up through onBackClick, and the versus control is shown but made
 * non-clickable.
 */
// Matchup banner: the top bar followed by the team or player participants.
@Preview
@Composable
internal fun MatchupBanner(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit = {},
    detailsState: Async<TopLevelContestDetailsViewModel.MatchupDetailsState> = Success(
        fakeTvtDetails,
    ),
) {
    // The height stays at 276 dp whatever the state, so the banner keeps its size while the
    // details are still loading. The clip comes before the background so that the colour is
    // painted inside the rounded bottom corners; swapping the two would paint a square background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(276.dp)
            .clip(RoundedCornerShape(bottomEnd = 25.dp, bottomStart = 25.dp))
            .background(primaryColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LucraTopAppBar(
            modifier = Modifier,
            title = "MATCHUP DETAILS",
            elevation = 2.dp,
            navigationIconColor = onPrimaryColor(),
            onBackClick = onBackClick,
        )
        // When the state is not yet successful, for example while loading or after a failure, only
        // the top bar is drawn inside the coloured area.
        if (Async.isSuccessful(detailsState)) {
            // The `!!` relies on the success check above to ensure that the Async holds a value.
            val detailStateUnwrapped = detailsState()!!

            // The when is used as a statement, so any state subtype not matched below adds nothing
            // under the top bar.
            when (detailStateUnwrapped) {
                is TopLevelContestDetailsViewModel.MatchupDetailsState.TeamVTeam -> {
                    // The participants' usernames and their teams come straight from the loaded
                    // team-versus-team state.
                    MatchupBannerTeamParticipants(
                        modifier = Modifier,
                        onVersusClick = {},
                        isVersusClickable = false,
                        firstParticipantUsername = detailStateUnwrapped.firstUsername,
                        secondParticipantUsername = detailStateUnwrapped.secondUsername,
                        firstTeam = detailStateUnwrapped.firstTeam,
                        secondTeam = detailStateUnwrapped.secondTeam,
                    )
                }

                is TopLevelContestDetailsViewModel.MatchupDetailsState.PlayerVPlayer -> {
                    // This is the same layout as the team case, with players in place of teams.
                    MatchupBannerPlayerParticipants(
                        modifier = Modifier,
                        onVersusClick = { },
                        isVersusClickable = false,
                        firstParticipantUsername = detailStateUnwrapped.firstUsername,
                        secondParticipantUsername = detailStateUnwrapped.secondUsername,
                        firstPlayer = detailStateUnwrapped.firstPlayer,
                        secondPlayer = detailStateUnwrapped.secondPlayer,
                    )
                }
            }
        }
    }
}

/*
 * Renders the header row for a team-versus-team contest, picking one of two layouts from the
 * matchup's status indicator and live flag. All data comes from a single TeamVTeam value, which
 * defaults to fakeTvtDetails so the @Preview can render without any other state. Scores are drawn
 * in colors passed in by the caller, so the owner and opponent sides can be tinted independently,
 * while names and status labels use theme colors. Nothing is remembered between recompositions;
 * each call re-reads the details and rebuilds the row from scratch.
 */
// Team-versus-team stat row: once the matchup is live, in progress or finished it
// shows both team names with their scores and the live status or "FINAL" between
// them; otherwise it shows the team names and, optionally, the first team's spread.
@Preview
@Composable
private fun TeamVTeamStatRow(
    modifier: Modifier = Modifier.width(200.dp),
    details: TeamVTeam = fakeTvtDetails,
    enableSpread: Boolean = false,
    ownerScoreColor: Color = onBackgroundColor(),
    opponentScoreColor: Color = onBackgroundColor()
) {
    // InProgress and FinishedResult always get the score layout, but WaitingToJoin gets it only
    // when isLive is true. A WaitingToJoin matchup with isLive false, like any other indicator,
    // falls through to the names-only row in the else branch.
    if ((details.matchupStatusIndicator is WaitingToJoin && details.isLive)
        || details.matchupStatusIndicator is InProgress
        || details.matchupStatusIndicator is FinishedResult
    ) {
        Row(
            modifier = modifier
                .width(400.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Both team columns take weight 1f, so in the live case the three weighted children
            // split the row's width into equal thirds.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // uppercase() without a locale argument uses the invariant root locale, so team
                // names are upper-cased the same way whatever the device language is.
                Text(
                    text = details.firstTeam.name.uppercase(),
                    color = onBackgroundColor(),
                    textAlign = TextAlign.Center,
                    style = h6Font()
                )
                Text(
                    text = details.firstTeamMetricValue,
                    modifier = Modifier.padding(top = 4.dp),
                    color = ownerScoreColor,
                    textAlign = TextAlign.Center,
                    style = h2Font()
                )
            }
            // The outer check has already dropped WaitingToJoin matchups that are not live, so
            // this branch shows the live badge only for InProgress and live WaitingToJoin.
            // FinishedResult is the only case that reaches the FINAL label.
            if (details.matchupStatusIndicator is InProgress || details.matchupStatusIndicator is WaitingToJoin) {
                Column(
                    modifier = Modifier
                        .weight(1F)
                        .align(alignment = Alignment.CenterVertically),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The badge stacks a 20dp icon above the schedule status text, both tinted
                    // live_Game_Green, with a 2dp spacer between them.
                    Icon(
                        painter = painterResource(id = LucraIcons.live),
                        contentDescription = "live icon",
                        modifier = Modifier.size(20.dp),
                        tint = live_Game_Green
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    TextAllCaps(
                        text = details.sharedScheduleStatus,
                        color = live_Game_Green,
                        style = h15Font()
                    )
                }
            } else {
                // This label has no weight, so it is measured at its own width first and the two
                // weighted team columns split whatever remains. For example, in a 300dp row with a
                // 60dp label, each team column gets 120dp.
                Text(
                    text = "FINAL",
                    color = onBackgroundColor(),
                    textAlign = TextAlign.Center,
                    style = h3Font()
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = details.secondTeam.name.uppercase(),
                    color = onBackgroundColor(),
                    textAlign = TextAlign.Center,
                    style = h6Font()
                )
                // The second team's metric is drawn in opponentScoreColor, mirroring the first
                // team's use of ownerScoreColor, so callers can highlight either side.
                Text(
                    text = details.secondTeamMetricValue,
                    color = opponentScoreColor,
                    textAlign = TextAlign.Center,
                    style = h2Font(),
                )
            }
        }
    } else {
        // Names-only layout, with no scores and an optional spread label between the two names.
        // Every child has weight 1f, so the row splits into thirds when the spread is shown and
        // into halves when it is not.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = details.firstTeam.name.uppercase(),
                color = onBackgroundColor(),
                textAlign = TextAlign.Center,
                style = h4Font()
            )
            if (!enableSpread && details.firstTeamSpread != 0.0) {
                // The spread label joins the first team's abbreviation, a space and the value
                // returned by formattedSpreadValue. It is drawn in the tertiary color with an
                // underline added to the h4 style.
                Text(
                    modifier = Modifier.weight(1f),
                    text = details.firstTeam.abbreviation + " " + formattedSpreadValue(details.firstTeamSpread),
                    color = tertiaryColor(),
                    textAlign = TextAlign.Center,
                    style = h4Font()
                        .copy(
                            textDecoration = TextDecoration.Underline
                        )
                )
            }
            // The second team's name always takes the last weighted slot, so its position follows
            // from whether the spread label before it was composed.
            Text(
                modifier = Modifier.weight(1f),
                text = details.secondTeam.name.uppercase(),
                color = onBackgroundColor(),
                textAlign = TextAlign.Center,
                style = h4Font()
            )
        }
    }

}

/*
 * Holds the state helpers and event handlers for the top-level contest details screen, which draws
 * a matchup banner and sends user actions to TopLevelContestDetailsViewModel. Each helper reads or
 * writes the value of a Compose State or MutableState. Accepting a contest works in two steps: a
 * deferred action is stored in afterLocationPermitted, then showLocationPermission is set to true.
 * The permission prompt runs that stored action when it is answered.
 */
// State readers and writers used by the top-level contest details screen.

internal fun matchupDetailsStateValue(
    matchupDetailsState: State<Async<TopLevelContestDetailsViewModel.MatchupDetailsState>>,
): Async<TopLevelContestDetailsViewModel.MatchupDetailsState> = matchupDetailsState.value

internal fun inviteLinkValue(inviteLink: State<String>): String = inviteLink.value

private fun showLocationPermissionValue(showLocationPermission: MutableState<Boolean>): Boolean =
    showLocationPermission.value

private fun setShowLocationPermission(showLocationPermission: MutableState<Boolean>, value: Boolean) {
    showLocationPermission.value = value
}

private fun afterLocationPermittedValue(afterLocationPermitted: MutableState<() -> Unit>): () -> Unit =
    afterLocationPermitted.value

private fun setAfterLocationPermitted(afterLocationPermitted: MutableState<() -> Unit>, value: () -> Unit) {
    afterLocationPermitted.value = value
}

// Content of the screen for a given minimum height: a full-width constraint layout on the
// style guide background.
@Composable
internal fun TopLevelContestDetailsContent(
    onBackClick: (NavigationBackStrategy) -> Unit,
    viewModel: TopLevelContestDetailsViewModel,
    matchupDetailsState: State<Async<TopLevelContestDetailsViewModel.MatchupDetailsState>>,
    height: Dp,
) {
    // The ConstraintLayout is spelled out with this package's measure policy, placer, remeasure
    // trigger and content class.
    val density = LocalDensity.current
    val measurer = remember { Measurer2(density) }
    val scope = remember { ConstraintLayoutScope() }
    val remeasureRequesterState = remember { mutableStateOf(false) }
    val constraintSet = remember { ConstraintSetForInlineDsl(scope) }
    val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    // heightIn sets only a minimum, so the layout is at least height tall and can grow when the
    // banner needs more room. The banner's back click passes the view model's back strategy.
    @Suppress("DEPRECATION")
    MultiMeasureLayout(
        modifier = Modifier
            .background(backgroundColor())
            .fillMaxWidth()
            .heightIn(min = height)
            .semantics(properties = DesignInfoSetter(measurer)),
        measurePolicy = ConstraintLayoutMeasurePolicy(
            contentTracker, measurer, constraintSet, Optimizer.OPTIMIZATION_STANDARD, remeasureRequesterState,
        ),
        content = {
            TopLevelContestDetailsConstraintContent(
                contentTracker,
                scope,
                RemeasureTrigger(remeasureRequesterState, constraintSet),
                { onBackClick(it.navigationBackStrategy) },
                viewModel,
                matchupDetailsState,
            )()
        },
    )
}

// Accepting the contest first asks for the location permission; the accept runs once it is granted.
private fun onAcceptContestClicked(
    viewModel: TopLevelContestDetailsViewModel,
    context: Context,
    afterLocationPermitted: MutableState<() -> Unit>,
    showLocationPermission: MutableState<Boolean>,
) {
    // The lambda is stored, not run here; when invoked it clears the alert before calling
    // acceptContestClicked with the captured context.
    setAfterLocationPermitted(afterLocationPermitted) {
        viewModel.clearAlert()
        viewModel.acceptContestClicked(context)
    }
    // The flag is raised only after the action is stored, so whenever it reads true the stored
    // action is this accept action.
    setShowLocationPermission(showLocationPermission, true)
}

/**
 * Forwards the share items to the view model without changing them.
 */
private fun onShareMatchup(viewModel: TopLevelContestDetailsViewModel, shareItems: List<ShareItem>) {
    viewModel.shareMatchup(shareItems)
}

private fun onUserActionClicked(
    viewModel: TopLevelContestDetailsViewModel,
    userAction: TopLevelContestDetailsViewModel.MatchupDetailsState.UserActionForMatchup,
) {
    viewModel.userActionClicked(userAction)
}
