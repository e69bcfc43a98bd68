/*
 * Hands a won reward to the host, which decides how it is paid out.
 */
package com.vellazo.data.reward

import com.vellazo.Reward

fun interface RewardProvider {
    fun claimReward(reward: Reward)
}

/** The host sets rewardProvider; until it does, claims go nowhere. */
class RewardService(var rewardProvider: RewardProvider? = null)
