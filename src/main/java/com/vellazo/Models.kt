/*
 * The SDK's shared models: the signed-in user, what identity check a contest asks for, the reward a
 * contest pays out, the referral deep link, and the navigation contract of a feature destination.
 */
package com.vellazo

/** A user of the contests SDK; verifiedProcedures holds the identity checks the user has passed. */
data class LucraUser(
    val id: String,
    val username: String,
    val verifiedProcedures: Set<VerificationProcedure> = emptySet(),
) {
    fun isVerified(procedure: VerificationProcedure): Boolean =
        procedure == VerificationProcedure.NONE || procedure in verifiedProcedures
}

/** The identity check that a contest requires before a user may join it. */
enum class VerificationProcedure { NONE, IDENTITY_VERIFICATION }

/** Where the host goes when a feature screen is left. */
enum class NavigationBackStrategy { ORIGIN_DESTINATION, PREVIOUS_DESTINATION }

/** The reward that the winner of a contest can claim. */
data class Reward(
    val id: String,
    val title: String,
    val descriptor: String,
    val disclaimer: String,
    val iconUrl: String?,
)

/** The fields of a referral link: who invites, and to which contest. */
data class ReferralDeeplink(val userId: String, val username: String, val contestId: String)

/** A destination that a host puts into its navigation graph. */
interface LucraNavigationDestination {
    val destination: String
    val route: String
}
