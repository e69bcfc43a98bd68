/*
 * Suspends while collecting the view model's share-prompt flow, and on each emission passes the
 * invite link's value, read at that moment, to sendTextContent.
 */
package com.vellazo.contest_details

import android.content.Context
import androidx.compose.runtime.State
import com.vellazo.core.designsystem.ext.sendTextContent

internal suspend fun collectPromptTextShareSystemMenu(
    viewModel: TopLevelContestDetailsViewModel,
    context: Context,
    inviteLink: State<String>,
): Nothing = viewModel.promptTextShareSystemMenu.collect { context.sendTextContent(inviteLink.value) }
