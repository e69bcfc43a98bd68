/*
 * Centers an element horizontally in the parent and places it vertically between the status
 * indicator's bottom and the reward card's top, as a ConstraintLayout constrainAs block.
 */
package com.vellazo.contest_details

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class RewardCardConstraints(
    private val statusIndicator: ConstrainedLayoutReference,
    private val rewardCard: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.centerHorizontallyTo(constrainAs.parent)
        constrainAs.top.linkTo(statusIndicator.bottom)
        constrainAs.bottom.linkTo(rewardCard.top)
    }
}
