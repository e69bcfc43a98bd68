/*
 * Tells whether the device has a screen lock, which accepting a contest requires.
 */
package com.vellazo.devicesecurity

import android.app.KeyguardManager
import android.content.Context

class DeviceSecurity {
    fun isDeviceSecured(context: Context): Boolean =
        context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true
}
