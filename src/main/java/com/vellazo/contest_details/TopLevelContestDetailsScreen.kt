/*
 * Renders the contest details screen. It watches the view model's matchup details and invite link
 * flows, starts three event collectors once, and stacks the permission prompt, security dialog,
 * loading dialog, contest dialogs, share sheet and win confetti over the scrollable content. User
 * actions go back to the view model or to the navigation lambdas passed in. Accepting a contest
 * goes through a location check that receives the two remembered location states, so the check and
 * the permission prompt share a pending action.
 */
package com.vellazo.contest_details

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellazo.NavigationBackStrategy
import com.vellazo.VerificationProcedure
import com.vellazo.common.Async
import com.vellazo.core.designsystem.component.PermissionActionContents
import com.vellazo.core.designsystem.component.PermissionActions
import com.vellazo.core.designsystem.component.ScrollableMinScreenWrapper
import com.vellazo.core.designsystem.component.SecurityRequiredDialog
import com.vellazo.core.designsystem.component.confetti.KonfettiView
import com.vellazo.core.designsystem.component.confetti.PartyPresets
import com.vellazo.core.designsystem.component.contests.AcceptContestOverlay
import com.vellazo.core.designsystem.component.contests.ShareContestBottomSheet
import com.vellazo.core.designsystem.component.dialog.ContestDetailsDialog
import com.vellazo.core.designsystem.component.dialog.HandleDialogState
import com.vellazo.core.designsystem.component.dialog.LoadingDialog
import com.vellazo.core.designsystem.component.fakes.fakeLucraUser
import com.vellazo.core.designsystem.component.fakes.fakeSchedule
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.sports_contests.LucraMetric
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
		indicatorText = "You're winning!", winState = WinState.Win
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
	navigateToCreateTopLevelMatchup: (String) -> Unit,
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
			collectInviteLinkEvents(viewModel, context, inviteLinkState)
		}
		launch {
			collectCreateMatchupEvents(viewModel, navigateToCreateTopLevelMatchup)
		}
		launch {
			collectMatchupNavigation(viewModel, navigateToCreateTopLevelMatchup)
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
				acceptContestWithLocationCheck(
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
	
	// On dismissal, the contacts chosen in the sheet go to onShareContestDismiss along with the
	// view model.
	ShareContestBottomSheet(
		isPresented = viewModel.showShareContest,
		inviteLink = inviteLinkState.value,
		onDismissRequest = { contacts: List<String> ->
			onShareContestDismiss(
				viewModel,
				contacts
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
