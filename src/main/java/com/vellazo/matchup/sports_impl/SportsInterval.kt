/*
 * The part of a game that a player stat is counted over.
 */
package com.vellazo.matchup.sports_impl

enum class SportsInterval { beginning }
