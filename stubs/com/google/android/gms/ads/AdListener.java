package com.google.android.gms.ads;

/** Ad stand-in with no network: the callbacks that MainActivity overrides. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
