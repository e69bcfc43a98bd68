/*
 * The contests: one contest as a flow that emits again when it changes, and the calls that change
 * one. Each call's flow ends with a Success or a Fail.
 */
package com.vellazo.data.repository.contest_repository

import com.vellazo.Reward
import com.vellazo.common.Async
import com.vellazo.matchup.TopLevelMatchupType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface ContestRepository {
    fun findAndSubTopLevelMatchup(scope: CoroutineScope, matchupId: String): Flow<Async<TopLevelMatchupType>>
    fun acceptTvtTopLevelMatchup(topLevelMatchup: TopLevelMatchupType, reward: Reward): Flow<Async<Boolean>>
    fun acceptPvpTopLevelMatchup(topLevelMatchup: TopLevelMatchupType, reward: Reward): Flow<Async<Boolean>>
    fun cancelTvtMatchup(id: String): Flow<Async<Boolean>>
    fun cancelPvpMatchup(id: String): Flow<Async<Boolean>>
    fun updateMatchupPublicStatus(matchupId: String, public: Boolean): Flow<Async<Boolean>>
}
