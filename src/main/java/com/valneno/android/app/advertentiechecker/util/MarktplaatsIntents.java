/*
 * Builds a VIEW intent limited to one external app package, whose data URI addresses the ad by
 * prefix and id. A missing prefix defaults to "m", and prefix "a" with id 123 gives
 * ".../advertisements/a123/".
 */
package com.valneno.android.app.advertentiechecker.util;

import android.content.Intent;
import android.net.Uri;

import com.valneno.android.app.advertentiechecker.model.Ad;

/**
 * Build Intents for external Marktplaats app.
 */
public final class MarktplaatsIntents {

    public static Intent buildViewIntent(Ad ad) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("nl.marktplaats.android");
        String prefix = ad.getPrefix();
        if (prefix == null || prefix.isEmpty()) {
            prefix = "m";
        }
        intent.setData(Uri.parse("marktplaats://advertisements/" + prefix + ad.getId() + "/"));
        return intent;
    }

}
