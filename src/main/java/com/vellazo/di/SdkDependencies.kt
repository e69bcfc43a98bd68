/*
 * What the host gives the SDK's screens: its repositories and services, provided to composition
 * through LocalSdkDependencies.
 */
package com.vellazo.di

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.ReferralRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.contest_repository.ContestRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.reward.RewardService
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.events.EventService
import com.vellazo.logger.LucraLogger

/**
 * SdkDependencies is one bundle of everything the screens read, built once by the host. Being a
 * data class, a test can copy() it to swap a single repository while keeping the rest, as the
 * rules test does with contestRepository.
 */
data class SdkDependencies(
    val contestRepository: ContestRepository,
    val userRepository: UserRepository,
    val configurationRepository: ConfigurationRepository,
    val referralRepository: ReferralRepository,
    val deviceSecurity: DeviceSecurity,
    val lucraLogger: LucraLogger,
    val eventService: EventService,
    val rewardService: RewardService,
    val featureFlagRepository: FeatureFlagRepository,
)

/**
 * There is no default value: any screen read outside a provider fails with this error. Because the
 * local is static, a new value recomposes the whole subtree below the provider.
 */
val LocalSdkDependencies: ProvidableCompositionLocal<SdkDependencies> =
    staticCompositionLocalOf { error("The host must provide LocalSdkDependencies") }
