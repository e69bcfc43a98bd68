/*
 * Lays out the contest details screen inside a ConstraintLayout scope, picking which pieces to
 * compose from the current Async matchup state. A banner is always pinned to the top, and a
 * failure or loading state shows a single element below it. A success state stacks a stat row and
 * status indicator downward from the banner, and the action buttons, reward card and optional
 * statement upward from the parent bottom. Composition writes to shared tracker and source state
 * first, then clears and recreates the constraint references. After each composition, a SideEffect
 * either seeds the start and end state or hands the scope to the channel.
 */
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
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.vellazo.Reward
import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Loading
import com.vellazo.common.Success
import com.vellazo.core.designsystem.component.LoadingIcon
import com.vellazo.core.designsystem.component.SeparatorWithCenteredPill
import com.vellazo.core.designsystem.component.contests.card.SelectedRewardCard
import kotlinx.coroutines.channels.Channel
import unnamed.SingleLineError

/**
 * Holds everything invoke() needs to compose into the given scope; no state is created here, and
 * all mutable values are shared with the caller.
 */
internal class TopLevelContestDetailsConstraintContent(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val channel: Channel<Any>,
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val onBackClick: (TopLevelContestDetailsViewModel) -> Unit,
    private val viewModel: TopLevelContestDetailsViewModel,
    private val matchupDetailsState: State<Async<TopLevelContestDetailsViewModel.MatchupDetailsState>>
) {

    companion object {
        private val horizontalPadding = 16.dp
        private val verticalPadding = 32.dp
    }

    /**
     * Invoking the instance composes the whole layout into scope, so this must run inside the
     * constraint layout's content lambda.
     */
    @Composable
    operator fun invoke() = scope.run {
        // Writes to the tracker on every composition; the value is always Unit.
        contentTracker.value = Unit

        // Only an Unknown source is changed to Content; any other value already set is left as it
        // is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // reset() runs before createRefs() so the eight references are created afresh on each
        // composition.
        reset()

        // Refs whose branch is not composed in this pass simply go unused.
        val (
            topBanner,
            errorText,
            loadingIcon,
            statRow,
            statusIndicator,
            statementText,
            rewardCard,
            actionButtons,
        ) = createRefs()

        MatchupBanner(
            modifier = Modifier.constrainAs(topBanner) {
                top.linkTo(parent.top)
            },
            onBackClick = { onBackClick(viewModel) },
            matchupDetailsState = matchupDetailsState.value
        )

        // Any Async state other than Fail, Loading or Success falls to else, which leaves the
        // banner as the only element.
        when (val detailsState = matchupDetailsState.value) {
            is Fail -> {
                SingleLineError(
                    modifier = Modifier
                        .padding(horizontalPadding)
                        .constrainAs(errorText) {
                            top.linkTo(topBanner.bottom)
                        },
                    message = detailsState.errorEntity.message
                )
            }
            is Loading -> LoadingIcon(
                modifier = Modifier.constrainAs(loadingIcon) {
                    top.linkTo(topBanner.bottom)
                }
            )
            is Success -> {
                // Invoking the Success value yields the MatchupDetailsState it carries.
                val unwrappedDetailsState = detailsState()

                val indicator = unwrappedDetailsState.matchupStatusIndicator

                MatchupStatRow(
                    unwrappedDetailsState = unwrappedDetailsState,
                    enableSpread = viewModel.enableSpread,
                    modifier = Modifier
                        .constrainAs(statRow) {
                            top.linkTo(topBanner.bottom)
                        }
                        .padding(vertical = verticalPadding),
                )

                MatchupStatusIndicator(
                    modifier = Modifier
                        .constrainAs(statusIndicator) {
                            top.linkTo(statRow.bottom)
                            // Without a statement the indicator sits directly above the reward card
                            if (indicator is TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.FinishedResult) {
                                bottom.linkTo(rewardCard.top)
                            } else {
                                bottom.linkTo(statementText.top)
                            }
                        }
                        .padding(horizontal = horizontalPadding),
                    financialSettlementIndicator = indicator
                )

                // This condition must match the one in the indicator's constraints; otherwise the
                // indicator would link to a statement ref that has no composable.
                if (indicator !is TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.FinishedResult) {
                    MatchupStatement(
                        modifier = Modifier
                            .constrainAs(statementText) {
                                top.linkTo(statusIndicator.bottom)
                                bottom.linkTo(rewardCard.top)
                            }
                            .padding(horizontal = horizontalPadding),
                        unwrappedDetailsState = unwrappedDetailsState
                    )
                }

                // The column hangs from the action buttons' top, so its position depends on the
                // buttons' height rather than on the content above.
                Column(
                    modifier = Modifier
                        .constrainAs(rewardCard) {
                            bottom.linkTo(actionButtons.top)
                        }
                        .fillMaxWidth()
                        .padding(bottom = verticalPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    val reward: Reward? = unwrappedDetailsState.reward

                    // The pill is shown only when there is no finished result, matching when the
                    // statement is shown.
                    if (indicator !is TopLevelContestDetailsViewModel.MatchupDetailsState.MatchupStatusIndicator.FinishedResult) {
                        SeparatorWithCenteredPill(
                            text = "YOU WIN",
                            modifier = Modifier.padding(bottom = verticalPadding),
                        )
                    }

                    // A null reward gives four empty strings and isLoading true, so the card
                    // renders its loading form instead of reward text.
                    val title = reward?.title ?: ""
                    val descriptor = reward?.descriptor ?: ""
                    val disclaimer = reward?.disclaimer ?: ""
                    val iconUrl = reward?.iconUrl ?: ""
                    val isLoading = reward == null

                    SelectedRewardCard(
                        title = title,
                        descriptor = descriptor,
                        disclaimer = disclaimer,
                        iconUrl = iconUrl,
                        isLoading = isLoading,
                        modifier = Modifier.padding(horizontal = horizontalPadding),
                        false,
                        onClick = { viewModel.onRewardClick(reward, indicator) }
                    )
                }

                // The buttons are pinned to the parent bottom and act as the anchor for the upward
                // chain of reward card, statement and indicator.
                MatchupActionButtons(
                    modifier = Modifier
                        .constrainAs(actionButtons) {
                            bottom.linkTo(parent.bottom)
                        }
                        .padding(vertical = verticalPadding),
                    unwrappedDetailsState = unwrappedDetailsState,
                    viewModel = viewModel
                )
            }
            else -> Unit
        }

        // SideEffect runs after each composition that is applied. While either start or end is
        // null, both receive the scope. Once both are set, each later composition sends the scope
        // to the channel instead.
        SideEffect {
            if (start.value == null || end.value == null) {
                start.value = scope
                end.value = scope
            } else {
                // trySend does not suspend, and its result is ignored here, so a send the channel
                // does not take is dropped without notice.
                channel.trySend(scope)
            }
        }
    }
}
