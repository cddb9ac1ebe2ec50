package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ad stand-in with no network: loadAd marks the ad loaded; show() counts as shown and closed, so
 * it clears the mark and tells the listener onAdClosed.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;
    private int shownCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownCount++;
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public int getShownCount() {
        return shownCount;
    }
}
