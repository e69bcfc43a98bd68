/*
 * The card of a contest's reward: its icon, title, description and disclaimer, or a spinner while
 * the reward is loading.
 */
package com.vellazo.core.designsystem.component.contests.card

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.Bright_Orange
import com.vellazo.core.designsystem.theme.White
import com.vellazo.core.designsystem.theme.h4Font
import com.vellazo.core.designsystem.theme.h6Font
import com.vellazo.core.designsystem.theme.primaryColor

/** The reward icon is not fetched: a solid circle stands where it goes. */
@Composable
fun SelectedRewardCard(
    title: String,
    descriptor: String,
    disclaimer: String,
    rewardIconUrl: String,
    loading: Boolean,
    modifier: Modifier = Modifier,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // The whole card is clickable, even while loading. The 2dp border is always drawn and is only
    // transparent when unselected, so selecting a card does not change its size.
    Card(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = primaryColor()),
        border = BorderStroke(2.dp, if (isSelected) Bright_Orange else Color.Transparent),
    ) {
        // While loading, the spinner replaces the whole content and the texts are not shown.
        if (loading) {
            // The box fills the card's width so the spinner sits centred.
            Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Bright_Orange)
            }
        } else {
            // The row keeps the circle and the texts on one line, with the texts in a column to
            // its right.
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(40.dp).background(Bright_Orange, CircleShape))
                Column(modifier = Modifier.padding(start = 16.dp)) {
                    Text(text = title, color = White, style = h4Font())
                    Text(text = descriptor, color = White, style = h6Font())
                    // The disclaimer is drawn at 70% alpha so it reads as secondary to the title
                    // and descriptor.
                    Text(text = disclaimer, color = White.copy(alpha = 0.7f), style = h6Font())
                }
            }
        }
    }
}
