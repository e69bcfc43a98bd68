/*
 * The overlays of a contest: the accept confirmation and the share sheet.
 */
package com.vellazo.core.designsystem.component.contests

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.vellazo.core.designsystem.component.LucraAlertDialog
import com.vellazo.core.designsystem.component.button.LucraTextButton
import com.vellazo.core.designsystem.theme.White
import com.vellazo.core.designsystem.theme.h3Font
import com.vellazo.sports_contests.ShareItem

@Composable
fun AcceptContestOverlay(onClickProcessAcceptContest: () -> Unit, onClickDontProcessAcceptContest: () -> Unit) {
    // LucraAlertDialog defaults onDismissRequest to the dismiss action. So tapping outside or NOT
    // NOW both call onClickDontProcessAcceptContest, and only ACCEPT calls the process callback.
    LucraAlertDialog(
        title = "Accept this matchup?",
        text = "You join the open side of this matchup.",
        confirm = "ACCEPT" to onClickProcessAcceptContest,
        dismiss = "NOT NOW" to onClickDontProcessAcceptContest,
    )
}

/** Shows the invite link and where to share it; closing it hands back the places chosen. */
@Composable
fun ShareContestBottomSheet(isPresented: Boolean, inviteLink: String, onDismissRequest: (List<ShareItem>) -> Unit) {
    // This returns before remember runs, so the choice is dropped while hidden. Each new
    // presentation starts again with both items chosen.
    if (!isPresented) return
    val chosen = remember { mutableStateListOf<ShareItem>(ShareItem.PublicFeed, ShareItem.Text) }
    // Tapping outside hands back the current choice just as SHARE does, so closing the sheet does
    // not cancel.
    Dialog(onDismissRequest = { onDismissRequest(chosen.toList()) }) {
        Column(modifier = Modifier.background(White, RoundedCornerShape(16.dp)).padding(16.dp)) {
            Text(text = "Share matchup", style = h3Font())
            Text(text = inviteLink, modifier = Modifier.padding(vertical = 8.dp))
            // Each entry pairs a ShareItem with its label, and one checkbox row is built per
            // entry.
            listOf(ShareItem.PublicFeed to "Post to the public feed", ShareItem.Text to "Send as a text").forEach { (item, label) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Checking adds the item and unchecking removes it. An item is only added when
                    // it was unchecked, so the list holds no duplicates.
                    Checkbox(checked = item in chosen, onCheckedChange = { if (it) chosen.add(item) else chosen.remove(item) })
                    Text(text = label)
                }
            }
            LucraTextButton(modifier = Modifier.fillMaxWidth(), text = "SHARE", onClick = { onDismissRequest(chosen.toList()) })
        }
    }
}
