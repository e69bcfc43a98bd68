/*
 * Plain data the screens read: an alert's words, and the tenant's contest settings.
 */
package com.vellazo.data.model

data class AlertData(val title: String, val action: String, val data: String)

data class Configuration(val winnerFeeRate: Double, val liveContestMaxAcceptMinutes: Int, val maxTeamSize: Int)
