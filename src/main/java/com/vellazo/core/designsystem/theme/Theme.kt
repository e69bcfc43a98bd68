/*
 * The design system's colours and type. Both spellings of the colour names are in use, so both
 * name the same colour.
 */
package com.vellazo.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val Bright_Orange = Color(0xFFFF8A00)
val Error_Light = Color(0xFFFF5A5F)
val Live_Game_Green = Color(0xFF2EC866)
val White = Color(0xFFFFFFFF)

@Composable
fun primaryColor(): Color = Color(0xFF243A73)

@Composable
fun onPrimaryColor(): Color = White

@Composable
fun backgroundColor(): Color = Color(0xFF111827)

/** The colour for content on the background; the given colour, white by default. */
@Composable
fun onBackgroundColor(color: Color = White): Color = color

@Composable
fun Color.onBackgroundColor(): Color = onBackgroundColor(this)

@Composable
fun tertiaryColor(): Color = Color(0xFF7DD3FC)

@Composable
fun h2Font() = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)

@Composable
fun h3Font() = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)

@Composable
fun h4Font() = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)

@Composable
fun h6Font() = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold)

@Composable
fun h15Font() = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium)
