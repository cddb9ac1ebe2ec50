package com.google.android.gms.ads;

/** Ad stand-in with no network: an ad request carries nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
