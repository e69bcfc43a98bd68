/*
 * Opens the system share menu with a text.
 */
package com.vellazo.core.designsystem.ext

import android.content.Context
import android.content.Intent

fun Context.sendTextContent(text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
