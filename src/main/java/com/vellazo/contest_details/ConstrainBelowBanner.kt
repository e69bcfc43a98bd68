/*
 * A constraint block that centers a composable horizontally in its parent, between the banner's
 * bottom and the parent's bottom.
 */
package com.vellazo.contest_details

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ConstrainBelowBanner(
    private val topBanner: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.centerHorizontallyTo(constrainAs.parent)
        // Because both top and bottom are linked, the element sits in the space below the banner
        // rather than hugging it.
        constrainAs.top.linkTo(topBanner.bottom)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
