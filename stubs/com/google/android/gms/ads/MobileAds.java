package com.google.android.gms.ads;

import android.content.Context;

/** Ad stand-in with no network: there is no ad service to start. */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
