/*
 * Checks that the help and about screens start the right intents. It drives the privacy-policy
 * activity through its WebViewClient callbacks by hand, because Robolectric's WebView shadow only
 * records the URL it is asked to load.
 */
package com.file.managerhd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help, about and the privacy policy, from the drawer. */
public class HelpAboutTest extends AppTest {

    @Test
    public void helpOpensTheVideoAndTheEmailFromTextsAndButtons() throws Exception {
        start();
        drawer(R.id.nav_help);

        tap(R.id.helpYouTubeUrl);
        assertEquals("www.youtube.com", shadowOf(activity).getNextStartedActivity().getData().getHost());
        tap(R.id.btnHelpYouTubeUrl);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        tap(R.id.helpEmail);
        // With no mail app registered, tapping the email text starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering an activity for a message/rfc822 SEND intent lets the email button's intent
        // resolve and start.
        Intent email = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(email, mailApp);
        tap(R.id.btnHelpEmail);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("feedback@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() throws Exception {
        start();
        drawer(R.id.nav_about);
        assertEquals("version 1.0", text(R.id.appVer));

        tap(R.id.privacyPolicy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyFragment.class.getName(), policy.getComponent().getClassName());

        // The activity is built from the very intent the about screen started, so it gets the same
        // extras it would get in the app.
        PrivacyPolicyFragment page = Robolectric.buildActivity(PrivacyPolicyFragment.class, policy).setup().get();
        WebView web = (WebView) page.findViewById(R.id.privacyPolicy);
        assertEquals(page.getString(R.string.privacy_policy_url), shadowOf(web).getLastLoadedUrl());
        // The progress dialog must show when a page starts and hide when it finishes.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(progress.isShowing());

        // The error's description is shown in a toast after the "Oh no! " prefix.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", "file:///x");
        assertEquals("Oh no! net::ERR_FAILED", ShadowToast.getTextOfLatestToast());
        // The close view finishes the activity.
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }
}
