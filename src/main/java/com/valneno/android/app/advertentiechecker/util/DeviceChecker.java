/*
 * Reports whether the device's secure ANDROID_ID exactly equals one fixed id string held in the
 * code.
 */
package com.valneno.android.app.advertentiechecker.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceChecker {

    public static boolean isTestDevice(Context context) {
        String nexus6 = "6439dc41eeaf7ed8";
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId.equals(nexus6);
    }

}
