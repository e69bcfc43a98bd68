/*
 * A constraint block that links only a composable's top to the banner's bottom, leaving its
 * horizontal position and bottom edge for other constraints.
 */
package com.vellazo.contest_details

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ConstrainBelowBannerOnly(
    private val topBanner: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(topBanner.bottom)
    }
}
