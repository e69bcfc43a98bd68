/*
 * Lays out the contest details screen inside a ConstraintLayout scope: a banner pinned to the top,
 * then one body chosen by the Async matchup state, which is an error line, a loading icon, or on
 * success a stack of stats, status indicator, optional statement, reward card and action buttons.
 * The class holds a shared scope and is called as a composable. Each call writes the tracker
 * state, resets the scope, and rebuilds every constraint from scratch. It then compares the
 * scope's helpers hash from before and after, and schedules onHelpersChanged when the hash has
 * changed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.vellazo.contest_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Loading
import com.vellazo.common.Success
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState
import com.vellazo.contest_details.TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.FinishedResult
import com.vellazo.core.designsystem.component.LoadingIcon
import com.vellazo.core.designsystem.component.SeparatorWithCenteredPill
import com.vellazo.core.designsystem.component.contests.card.SelectedRewardCard

import unnamed.SingleLineError

/**
 * Content of the contest details ConstraintLayout: the banner, followed by an error,
 * a loading icon or the matchup details depending on the current state.
 */
internal class TopLevelContestDetailsConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val onBackClick: (TopLevelContestDetailsViewModel) -> Unit,
    private val viewModel: TopLevelContestDetailsViewModel,
    private val matchupDetailsState: State<Async<MatchupDetailsState>>
) {
    @Composable
    operator fun invoke() {
        // Writes the shared tracker state on every invocation, before the scope is rebuilt.
        this.contentTracker.value = Unit
        // The hash is read before the reset so that the check at the end can tell whether this
        // pass changed the helpers.
        val previousHash = this.scope.helpersHashCode
        // Clears the refs and helpers from the previous pass so that the constraints below are
        // declared afresh; otherwise earlier declarations would remain alongside the new ones.
        this.scope.reset()
        with(this.scope) {
            val horizontalPadding = 16.dp
            val verticalPadding = 32.dp
            // All eight refs are created on every pass, even when the current state shows only
            // some of them; links may still target a ref whose composable is not emitted.
            val (banner, errorMessage, loadingIcon, matchupStats, matchupStatusIndicator, matchupStatement, selectedRewardCard, matchupActionButtons) = createRefs()
            // The banner receives the whole Async value, not just the success payload, so it is
            // drawn in every state, including loading and failure.
            val matchupDetailsState = this@TopLevelContestDetailsConstraintContent.matchupDetailsState.value
            MatchupBanner(
                modifier = Modifier.constrainAs(banner) {
                    top.linkTo(parent.top)
                },
                onBackClick = { onBackClick(viewModel) },
                detailsState = matchupDetailsState
            )
            // Any Async subtype other than Fail, Loading and Success falls through to the empty
            // else branch, leaving only the banner on screen.
            when (val async = this@TopLevelContestDetailsConstraintContent.matchupDetailsState.value) {
                is Fail -> {
                    // The padding comes before constrainAs, so it is applied around the
                    // constrained error text, which is centred horizontally under the banner.
                    SingleLineError(
                        modifier = Modifier.padding(horizontalPadding).constrainAs(errorMessage) {
                            top.linkTo(banner.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        },
                        message = async.errorEntity.message
                    )
                }
                is Loading -> {
                    LoadingIcon(
                        modifier = Modifier.constrainAs(loadingIcon) {
                            top.linkTo(banner.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }
                    )
                }
                is Success -> {
                    // Invoking a Success unwraps its payload; the status indicator and reward
                    // below are both read from this value.
                    val unwrappedDetailsState = async.invoke()
                    val statusIndicator = unwrappedDetailsState.matchupStatusIndicator
                    val enableSpread = viewModel.enableSpread
                    MatchupStatRow(
                        unwrappedDetailsState = unwrappedDetailsState,
                        enableSpread = enableSpread,
                        modifier = Modifier.constrainAs(matchupStats) {
                            top.linkTo(banner.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }.padding(vertical = verticalPadding)
                    )
                    MatchupStatusIndicator(
                        modifier = Modifier.constrainAs(matchupStatusIndicator) {
                            // For a FinishedResult the chain runs stats, indicator, reward card.
                            // Otherwise it runs stats, indicator, statement, reward card.
                            top.linkTo(matchupStats.bottom)
                            // The statement is not shown for finished matchups
                            if (statusIndicator is FinishedResult) {
                                bottom.linkTo(selectedRewardCard.top)
                            } else {
                                bottom.linkTo(matchupStatement.top)
                            }
                        }.padding(horizontal = horizontalPadding),
                        indicator = statusIndicator
                    )
                    // This check matches the link choice above, so the statement is emitted
                    // exactly when the indicator's bottom is linked to it.
                    if (statusIndicator !is FinishedResult) {
                        MatchupStatement(
                            unwrappedDetailsState = unwrappedDetailsState,
                            modifier = Modifier.constrainAs(matchupStatement) {
                                top.linkTo(matchupStatusIndicator.bottom)
                                bottom.linkTo(selectedRewardCard.top)
                            }.padding(horizontal = horizontalPadding)
                        )
                    }
                    // The reward card is anchored above the action buttons, which are pinned to
                    // the parent bottom, so the lower block stacks upward from the bottom while
                    // the stats hang down from the banner.
                    val selectedReward = Modifier.constrainAs(selectedRewardCard) {
                            bottom.linkTo(matchupActionButtons.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }.fillMaxWidth().padding(bottom = verticalPadding)
                    Column(
                        modifier = selectedReward,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        val reward = unwrappedDetailsState.reward
                        // The "YOU WIN" separator above the card is shown only while the matchup
                        // is not finished.
                        if (statusIndicator !is FinishedResult) {
                            SeparatorWithCenteredPill(
                                label = "YOU WIN",
                                modifier = Modifier.padding(bottom = verticalPadding)
                            )
                        }
                        // While the reward is null, each text field falls back to an empty string
                        // and the card is marked as loading. The click handler still passes the
                        // possibly null reward, together with the indicator, to the view model.
                        SelectedRewardCard(
                            title = reward?.title ?: "",
                            descriptor = reward?.descriptor ?: "",
                            disclaimer = reward?.disclaimer ?: "",
                            rewardIconUrl = reward?.iconUrl ?: "",
                            loading = reward == null,
                            modifier = Modifier.padding(horizontal = horizontalPadding),
                            isSelected = false,
                            onClick = RewardClickAction(reward, statusIndicator, viewModel)
                        )
                    }
                    // The view model is passed in as the join-state source for the buttons, which
                    // sit at the very bottom with vertical padding.
                    MatchupActionButtons(
                        unwrappedDetailsState = unwrappedDetailsState,
                        viewModel = viewModel,
                        modifier = Modifier.constrainAs(matchupActionButtons) {
                            bottom.linkTo(parent.bottom)
                        }.padding(vertical = verticalPadding)
                    )
                }
                else -> {
                }
            }
        }
        // SideEffect runs only after the composition is applied, so onHelpersChanged fires after a
        // successful pass, and only when the helpers hash differs from the one read before the
        // reset.
        if (this.scope.helpersHashCode != previousHash) {
            SideEffect(this.onHelpersChanged)
        }
    }

}
