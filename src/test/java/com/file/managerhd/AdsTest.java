/*
 * Drives the interstitial counter by opening a folder from the browser and coming back, or by
 * calling MainActivity.showInterstitialAdIfDue directly, and reads the ad's show count. Together
 * the two tests put the due openings at the fourth and then every eighth after it (4, 12, 20). A
 * due opening whose ad is not loaded is passed over, not carried to the next call.
 */
package com.file.managerhd;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The banner and the interstitial, through the ad stand-in. */
public class AdsTest extends AppTest {

    /** Opens the folder from the browser and comes back, once. */
    void openAndReturn(String folder) {
        // Each round trip counts as one opening toward the interstitial.
        tapEntry(browser().gridView, position(folder));
        activity.onBackPressed();
        idle();
    }

    @Test
    public void theInterstitialShowsOnTheFourthOpeningThenEveryEighth() throws Exception {
        file("Folder/a.txt");
        start();
        // The banner has been sent a request by the time the activity is up.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getRequest());
        tap(R.id.internalMemory);

        for (int i = 0; i < 3; i++) {
            openAndReturn("Folder");
        }
        assertEquals(0, MainActivity.interstitialAd.getShownCount());
        openAndReturn("Folder");
        assertEquals(1, MainActivity.interstitialAd.getShownCount());
        // After a show another ad is loaded, so the twelfth opening finds one ready.
        assertTrue(MainActivity.interstitialAd.isLoaded());
        for (int i = 0; i < 8; i++) {
            openAndReturn("Folder");
        }
        assertEquals(2, MainActivity.interstitialAd.getShownCount());
    }

    @Test
    public void anAdNotLoadedWhenDueIsSkippedUntilTheNextDueOpening() throws Exception {
        start();
        // A new ad that was never loaded replaces the shared static one.
        InterstitialAd notLoaded = new InterstitialAd(activity);
        MainActivity.interstitialAd = notLoaded;

        for (int i = 0; i < 4; i++) {
            MainActivity.showInterstitialAdIfDue();
        }
        assertEquals(0, notLoaded.getShownCount());
        notLoaded.loadAd(new AdRequest.Builder().build());
        for (int i = 0; i < 7; i++) {
            MainActivity.showInterstitialAdIfDue();
        }
        assertEquals(0, notLoaded.getShownCount());
        MainActivity.showInterstitialAdIfDue();
        assertEquals(1, notLoaded.getShownCount());
    }
}
