/*
 * Sample data for previews.
 */
package com.vellazo.core.designsystem.component.fakes

import com.vellazo.LucraUser
import com.vellazo.sports_contests.LucraSchedule
import com.vellazo.sports_contests.LucraTeam

/**
 * A user with a fixed id and name that previews can show without a signed-in user.
 */
val fakeLucraUser = LucraUser(id = "fake-user", username = "fakeuser")

/**
 * Because inProgress is true, getGameSummary returns the clock "8:13 - 3Q" and not the "ACE @ HAW"
 * matchup line.
 */
val fakeSchedule = LucraSchedule(
    homeTeam = LucraTeam("home", "Home Hawks", "HAW"),
    awayTeam = LucraTeam("away", "Away Aces", "ACE"),
    inProgress = true,
    gameClock = "8:13 - 3Q",
)
