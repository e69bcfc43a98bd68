/*
 * Text shown in capitals.
 */
package com.vellazo.core.designsystem.component.text

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/**
 * The caller's text is upper-cased in the string itself. String.uppercase() uses the root locale,
 * so the output is the same whatever the device language.
 */
@Composable
fun TextAllCaps(text: String, color: Color, style: TextStyle, modifier: Modifier = Modifier) {
    Text(text = text.uppercase(), modifier = modifier, color = color, style = style)
}
