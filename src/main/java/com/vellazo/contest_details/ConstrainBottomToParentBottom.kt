/*
 * A single shared constraint block that pins a composable's bottom edge to its parent's bottom.
 */
package com.vellazo.contest_details

import androidx.constraintlayout.compose.ConstrainScope

private object ConstrainBottomToParentBottom : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
