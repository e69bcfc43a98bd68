/*
 * Picks the bottom anchor of a constrained element from the matchup details state. It falls back
 * to the parent's bottom when the state offers no accept, invite or user actions, and otherwise
 * sits on the action buttons.
 */
package com.vellazo.contest_details

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/** Constraints for the element placed above the action buttons of the contest details view **/
internal class ActionButtonsConstraints(
    private val unwrappedDetailsState: TopLevelContestDetailsViewModel.MatchupDetailsState,
    private val actionButtons: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // Always center horizontally in the parent
        constrainAs.centerHorizontallyTo(constrainAs.parent)
        // All three conditions must hold, so canAccept being true alone, or a single user action,
        // keeps the element above the buttons.
        if (!unwrappedDetailsState.canAccept &&
            !unwrappedDetailsState.canSendInvites &&
            unwrappedDetailsState.userActionsForMatchup.isEmpty()
        ) {
            // link to parent bottom if there are no action buttons
            constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        } else {
            constrainAs.bottom.linkTo(actionButtons.top)
        }
    }
}
