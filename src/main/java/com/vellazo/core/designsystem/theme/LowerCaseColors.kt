/*
 * The same colours under the lower-case spellings that some files import.
 */
package com.vellazo.core.designsystem.theme

val bright_Orange = Bright_Orange
val error_Light = Error_Light
val live_Game_Green = Live_Game_Green
val white = White
