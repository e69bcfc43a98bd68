/*
 * Emits the navigation link strings for a referral deeplink, or a single empty string when the
 * deeplink is null.
 */
package com.vellazo.contest_details

import com.vellazo.ReferralDeeplink

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * The suspend function-type supertype lets an instance be passed wherever a suspend lambda taking
 * a String collector and a nullable deeplink is expected.
 */
class ReferralLinkTransform(private val viewModel: TopLevelContestDetailsViewModel) : suspend (
    FlowCollector<String>,
    ReferralDeeplink?
) -> Unit {

    override suspend operator fun invoke(collector: FlowCollector<String>, referralDeeplink: ReferralDeeplink?) {
        val flow = referralDeeplink?.let { deeplink ->
            ReferralLinkFlow(viewModel.referralRepository.generateNavigateLink(deeplink))
        } ?: flowOf("")
        // emitAll suspends until the inner flow completes, so a long-lived repository flow keeps
        // this call running until it ends or is cancelled.
        collector.emitAll(flow)
    }
}
