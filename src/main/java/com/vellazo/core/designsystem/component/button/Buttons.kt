/*
 * The design system's buttons: a filled one for the main action and a flat one for the others.
 */
package com.vellazo.core.designsystem.component.button

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.vellazo.core.designsystem.theme.Bright_Orange
import com.vellazo.core.designsystem.theme.White
import com.vellazo.core.designsystem.theme.h6Font

/**
 * The filled button for the main action: Bright_Orange behind White text in h6Font, with the
 * caller's modifier and click.
 */
@Composable
fun LucraTextButton(modifier: Modifier = Modifier, text: String, onClick: () -> Unit) {
    Button(
        modifier = modifier,
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = Bright_Orange, contentColor = White),
    ) {
        Text(text = text, style = h6Font())
    }
}

/**
 * The flat variant draws only its text in h6Font. The caller picks the text colour, since it has
 * no container colour of its own.
 */
@Composable
fun LucraFlatButton(modifier: Modifier = Modifier, text: String, textColor: Color, onClick: () -> Unit) {
    TextButton(modifier = modifier, onClick = onClick) {
        Text(text = text, color = textColor, style = h6Font())
    }
}
