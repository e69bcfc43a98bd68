/*
 * The design system's general components: top bar, loading icon, scrolling screen wrapper,
 * separator pill, the permission prompt and the device security dialog, and the alert dialog
 * they are built on.
 */
package com.vellazo.core.designsystem.component

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.Bright_Orange
import com.vellazo.core.designsystem.theme.White
import com.vellazo.core.designsystem.theme.h3Font
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.onPrimaryColor

@Composable
fun LucraTopAppBar(
    modifier: Modifier = Modifier,
    title: String,
    elevation: Dp,
    navigationIconColor: Color,
    onBackClick: () -> Unit,
) {
    Row(modifier = modifier.fillMaxWidth().padding(top = elevation), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBackClick) {
            Icon(painterResource(LucraIcons.back), contentDescription = "Back", tint = navigationIconColor)
        }
        Text(text = title, color = onPrimaryColor(), style = h3Font())
    }
}

@Composable
fun LoadingIcon(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier.padding(32.dp), color = Bright_Orange)
}

/** Scrolls its content, which gets the visible height to fill at least. */
@Composable
fun ScrollableMinScreenWrapper(content: @Composable (Dp) -> Unit) {
    BoxWithConstraints {
        val height = maxHeight
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            content(height)
        }
    }
}

/** A line with a label in a pill at its middle. */
@Composable
fun SeparatorWithCenteredPill(label: String, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(modifier = Modifier.weight(1f), color = White)
        Text(
            text = label,
            color = White,
            style = h6Font(),
            modifier = Modifier
                .background(Bright_Orange, RoundedCornerShape(50))
                .padding(horizontal = 12.dp, vertical = 4.dp),
        )
        HorizontalDivider(modifier = Modifier.weight(1f), color = White)
    }
}

/** A dialog with a title, a text, a confirm button and an optional dismiss button. */
@Composable
fun LucraAlertDialog(
    title: String,
    text: String,
    confirm: Pair<String, () -> Unit>,
    dismiss: Pair<String, () -> Unit>? = null,
    onDismissRequest: () -> Unit = dismiss?.second ?: confirm.second,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = confirm.second) { Text(confirm.first) } },
        dismissButton = dismiss?.let { { TextButton(onClick = it.second) { Text(it.first) } } },
    )
}

/** What a permission prompt asks for and why. */
enum class PermissionActionContents(val title: String, val message: String) {
    Location("Location", "Contests are only open where they are allowed, so we check your location before you join."),
}

/** The prompt before a permission is used; either answer goes on to onAllowAndDenyRequest. */
@Composable
fun PermissionActions(
    permissionActionContents: PermissionActionContents,
    showAllowAndDenyButtons: Boolean,
    onDismissRequest: () -> Unit,
    onAllowAndDenyRequest: () -> Unit,
) {
    if (showAllowAndDenyButtons) {
        LucraAlertDialog(
            title = permissionActionContents.title,
            text = permissionActionContents.message,
            confirm = "ALLOW" to onAllowAndDenyRequest,
            dismiss = "DENY" to onAllowAndDenyRequest,
            onDismissRequest = onDismissRequest,
        )
    }
}

/** Asks the user to set a screen lock, with a way to the security settings. */
@Composable
fun SecurityRequiredDialog(context: Context, onDismiss: () -> Unit, securityRequired: Boolean) {
    if (securityRequired) {
        LucraAlertDialog(
            title = "Secure your device",
            text = "Set a screen lock on this device to join contests.",
            confirm = "OPEN SETTINGS" to {
                onDismiss()
                context.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            },
            dismiss = "NOT NOW" to onDismiss,
        )
    }
}
