/*
 * An error message on one line.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.vellazo.core.designsystem.theme.Error_Light

/**
 * SingleLineError shows the message in Error_Light on one line.
 */
@Composable
fun SingleLineError(modifier: Modifier = Modifier, message: String) {
    // With maxLines set to 1 and an ellipsis overflow, a long message is cut with "…" and never
    // wraps.
    Text(text = message, modifier = modifier, color = Error_Light, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
