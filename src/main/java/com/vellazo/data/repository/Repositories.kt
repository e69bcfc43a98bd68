/*
 * The user, configuration and referral repositories that the feature reads. The host's data layer
 * implements them.
 */
package com.vellazo.data.repository

import com.vellazo.LucraUser
import com.vellazo.ReferralDeeplink
import com.vellazo.common.Async
import com.vellazo.data.model.Configuration
import kotlinx.coroutines.flow.Flow

interface UserRepository {
    /** The signed-in user, emitted again whenever it changes. */
    val currentUserFlow: Flow<Async<LucraUser>>
}

interface ConfigurationRepository {
    val latestConfiguration: Flow<Configuration?>
}

interface ReferralRepository {
    /** Builds the link that invites others to the deep link's contest. */
    fun generateNavigateLink(referralDeeplink: ReferralDeeplink): Flow<Async<String>>
}
