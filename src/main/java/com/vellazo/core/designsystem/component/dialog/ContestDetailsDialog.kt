/*
 * The dialogs of the contest details screen: which one shows, how each reads and what its buttons
 * call, and the loading dialog shown while a call runs.
 */
package com.vellazo.core.designsystem.component.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.vellazo.VerificationProcedure
import com.vellazo.core.designsystem.component.LucraAlertDialog
import com.vellazo.core.designsystem.theme.Bright_Orange
import com.vellazo.core.designsystem.theme.White
import com.vellazo.data.model.AlertData

/**
 * One value of ContestDetailsDialog stands for the single dialog the screen shows at a time, and
 * None means no dialog at all. HandleDialogState's `when` lists every subclass, so each new
 * subclass needs a branch there.
 */
sealed class ContestDetailsDialog {
    /**
     * The resting state, which HandleDialogState draws as nothing.
     */
    data object None : ContestDetailsDialog()
    /**
     * HandleDialogState draws nothing for this state either, so whatever shows the accept step is
     * drawn somewhere other than here.
     */
    data object AcceptThisContest : ContestDetailsDialog()
    data object CancelContest : ContestDetailsDialog()
    data object ContestAccepted : ContestDetailsDialog()
    data object ContestHasBeenCanceled : ContestDetailsDialog()
    data object FailedToCancel : ContestDetailsDialog()
    /**
     * A null message is allowed: the dialog then falls back to a line built from the inviteLink
     * passed to HandleDialogState.
     */
    data class ContestShared(val message: String?) : ContestDetailsDialog()
    /**
     * The message becomes the dialog body as given, and this is the only dialog that offers the
     * add funds button.
     */
    data class FailedToAccept(val message: String) : ContestDetailsDialog()
    /**
     * All three words of AlertData are shown: its title as the heading, its data as the body and
     * its action as the label of the single button.
     */
    data class Alert(val alertData: AlertData) : ContestDetailsDialog()
    /**
     * The procedure is carried in the state so that the VERIFY button can hand it to
     * onClickVerifyIdentity.
     */
    data class IdVerification(val procedure: VerificationProcedure) : ContestDetailsDialog()
}

/** Shows the dialog for dialogState; None and AcceptThisContest show none here. */
@Composable
fun HandleDialogState(
    onClickCancelContest: () -> Unit,
    onClickEdit1: () -> Unit,
    onClickVerifyIdentity: (VerificationProcedure) -> Unit,
    onClickNavigateAddFunds: () -> Unit,
    onClickOk: () -> Unit,
    onClickNoThanks: () -> Unit,
    dialogState: ContestDetailsDialog,
    inviteLink: String,
) {
    // HandleDialogState keeps no state of its own. Each button only calls back, so a dialog stays
    // up until the caller moves dialogState to another value, usually None.
    when (dialogState) {
        // Both states fall through to Unit, so nothing is composed and any dialog shown before
        // leaves the composition.
        ContestDetailsDialog.None, ContestDetailsDialog.AcceptThisContest -> Unit
        // Confirming runs the cancel call through onClickCancelContest, while declining only
        // closes the dialog through onClickNoThanks.
        ContestDetailsDialog.CancelContest -> LucraAlertDialog(
            "Cancel matchup?", "Are you sure you want to cancel this matchup?",
            confirm = "YES, CANCEL" to onClickCancelContest, dismiss = "NO THANKS" to onClickNoThanks,
        )
        // This OK closes the dialog through onClickNoThanks, the same as the other informational
        // dialogs.
        ContestDetailsDialog.ContestAccepted -> LucraAlertDialog(
            "Matchup accepted", "You're in. Good luck!", confirm = "OK" to onClickNoThanks,
        )
        // This is the only branch wired to onClickOk; in the tests, this OK is what takes the
        // screen back once a cancel succeeds.
        ContestDetailsDialog.ContestHasBeenCanceled -> LucraAlertDialog(
            "Matchup canceled", "This matchup has been canceled.", confirm = "OK" to onClickOk,
        )
        // The OK closes the dialog through onClickNoThanks, so no navigation happens and the
        // contest stays on screen.
        ContestDetailsDialog.FailedToCancel -> LucraAlertDialog(
            "Failed to cancel", "We couldn't cancel this matchup. Please try again later.",
            confirm = "OK" to onClickNoThanks,
        )
        is ContestDetailsDialog.ContestShared -> LucraAlertDialog(
            "Matchup shared", dialogState.message ?: "Your invite link: $inviteLink",
            confirm = "OK" to onClickNoThanks,
        )
        is ContestDetailsDialog.FailedToAccept -> LucraAlertDialog(
            "Failed to accept", dialogState.message,
            confirm = "OK" to onClickNoThanks, dismiss = "ADD FUNDS" to onClickNavigateAddFunds,
        )
        is ContestDetailsDialog.Alert -> LucraAlertDialog(
            dialogState.alertData.title, dialogState.alertData.data,
            confirm = dialogState.alertData.action to onClickNoThanks,
        )
        is ContestDetailsDialog.IdVerification -> LucraAlertDialog(
            "Verify your identity", "This matchup needs your identity verified before you can join.",
            confirm = "VERIFY" to { onClickVerifyIdentity(dialogState.procedure) },
            dismiss = "NO THANKS" to onClickNoThanks,
        )
    }
}

/**
 * LoadingDialog is shown for as long as the caller keeps composing it. The cancelable flag sets
 * both the back-press and the outside-tap dismiss flags together.
 */
@Composable
fun LoadingDialog(cancelable: Boolean, text: String) {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = cancelable, dismissOnClickOutside = cancelable),
    ) {
        // The card is white with 8 dp rounded corners and 24 dp of padding, and the spinner and
        // the text are centred vertically in one row.
        Row(
            modifier = Modifier.background(White, RoundedCornerShape(8.dp)).padding(24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(color = Bright_Orange)
            // The 16 dp start padding puts a gap between the spinner and the text.
            Text(text = text, modifier = Modifier.padding(start = 16.dp))
        }
    }
}
