/*
 * A constraint block applying the same links as ConstrainBelowBanner: centered horizontally, below
 * the given banner, bottom at the parent's bottom.
 */
package com.vellazo.contest_details

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ConstrainBelowBannerFallback(
    private val topBanner: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.centerHorizontallyTo(constrainAs.parent)
        // With top and bottom both linked, vertical placement falls between the banner and the
        // parent bottom.
        constrainAs.top.linkTo(topBanner.bottom)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
