/*
 * A single shared constraint block that pins a composable's top edge to its parent's top.
 */
package com.vellazo.contest_details

import androidx.constraintlayout.compose.ConstrainScope

private object ConstrainTopToParentTop : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
    }
}
