/*
 * Drives the navigation drawer. It opens screens, starts the share, rate and store intents, and
 * lists removable cards supplied through CardShadow's static fields. Those fields are set before
 * start(), so the activity sees the cards when it builds the drawer. The After method clears them,
 * so no card carries over into another test. slide() runs between an open or a choice and the
 * check of the drawer's state.
 */
package com.file.managerhd;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer's items. */
@Config(shadows = CardShadow.class)
public class DrawerTest extends AppTest {

    @After
    public void removeCard() {
        CardShadow.card = null;
        CardShadow.secondCard = null;
    }

    DrawerLayout drawerLayout() {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    boolean backArrowShown() {
        // The DISPLAY_HOME_AS_UP bit is set exactly when the action bar shows its up arrow.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void itemsOpenTheirScreensAndTheDrawerCloses() throws Exception {
        start();
        assertFalse(backArrowShown());

        drawerLayout().openDrawer(GravityCompat.START);
        slide();
        assertTrue(drawerLayout().isDrawerOpen(GravityCompat.START));
        // Choosing an item must both open its screen and close the drawer.
        drawer(R.id.internalMemory);
        slide();
        assertEquals("Internal", title());
        assertFalse(drawerLayout().isDrawerOpen(GravityCompat.START));

        drawer(R.id.nav_help);
        assertTrue(current() instanceof HelpFragment);
        drawer(R.id.nav_about);
        assertTrue(current() instanceof AboutUsFragment);
        // The category home shows no up arrow, but a tile opened from it does.
        drawer(R.id.category);
        assertTrue(current() instanceof CategoryFragment);
        assertFalse(backArrowShown());
        tap(R.id.documents);
        assertTrue(backArrowShown());
    }

    @Test
    public void shareRateAndMoreAppsStartTheirIntents() throws Exception {
        start();
        drawer(R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        drawer(R.id.nav_rate);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // Without a store app, the web page is opened instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, an intent that no activity resolves fails to start. The market
        // intent therefore fails, and only this http intent, which the registered browser
        // resolves, can start.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        drawer(R.id.nav_playstore_apps);
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void aMemoryCardIsListedByItsRootAndOpened() throws Exception {
        // newFolder creates the card folder, so the first card item is visible and titled by the
        // card's path.
        CardShadow.card = folder.newFolder("card");
        start();
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        MenuItem card = navigation.getMenu().findItem(R.id.memroyCard0);
        assertTrue(card.isVisible());
        assertEquals(CardShadow.card.getPath(), card.getTitle().toString());

        // Opening the card item shows a browser whose path text is the card's root.
        drawer(R.id.memroyCard0);
        assertEquals(CardShadow.card.getPath(), text(R.id.txtPath));
    }

    @Test
    public void withTwoCardsBothAreListedAndTheFirstOpens() throws Exception {
        CardShadow.card = folder.newFolder("card");
        // With a second card, the memroyCard1 item carries the second card's path, while
        // memroyCard0 still opens the first.
        CardShadow.secondCard = folder.newFolder("second");
        start();
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().findItem(R.id.memroyCard0).isVisible());
        assertEquals(CardShadow.secondCard.getPath(), navigation.getMenu().findItem(R.id.memroyCard1).getTitle().toString());

        drawer(R.id.memroyCard0);
        assertEquals(CardShadow.card.getPath(), text(R.id.txtPath));
    }

    @Test
    public void anUnreadableCardIsToldInAToast() throws Exception {
        // This path is never created. The card item still appears, but opening it gives a toast
        // and leaves the category home showing.
        CardShadow.card = new File(folder.getRoot(), "removed");
        start();
        drawer(R.id.memroyCard0);
        assertEquals("Memory card doesn't exist", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof CategoryFragment);
    }
}
