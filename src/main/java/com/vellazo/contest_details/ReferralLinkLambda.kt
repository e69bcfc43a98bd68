/*
 * Builds a referral deeplink from the current user and the matchup. It returns null when either
 * Async holds no value or the matchup id is null.
 */
package com.vellazo.contest_details

import com.vellazo.LucraUser
import com.vellazo.ReferralDeeplink
import com.vellazo.common.Async
import com.vellazo.matchup.TopLevelMatchupType

internal class ReferralLinkLambda {
    operator fun invoke(currentUserAsync: Async<out LucraUser>, topLevelMatchupTypeAsync: Async<out TopLevelMatchupType>): ReferralDeeplink? {
        val user = currentUserAsync() ?: return null
        val topLevelMatchupType = topLevelMatchupTypeAsync() ?: return null
        val matchupId = topLevelMatchupType.id ?: return null

        return ReferralDeeplink(user.id, user.username, matchupId)
    }
}
