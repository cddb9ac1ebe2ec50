/*
 * Registers packages in Robolectric's package manager, each with a small APK file in storage and a
 * launcher activity. The tests then check the home counts, which list each app appears in, and
 * what a tap or the row's popup starts. They also check that a successful uninstall result reloads
 * the list. install differs between the two kinds of app only in FLAG_SYSTEM.
 */
package com.file.managerhd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-apps and system-apps lists. */
public class AppsTest extends AppTest {

    /** Installs a launcher app whose APK lies in storage, as a device's installed app would. */
    File install(String packageName, boolean system) throws Exception {
        // The APK is a ten-byte file under storage/apps named after the package, so the list can
        // show it by that name.
        File apk = file("apps/" + packageName + ".apk");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Both source paths point at the file in storage, so the entry the list shows is this
        // file.
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager packages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // A MAIN/LAUNCHER filter on an activity of the package lets a launch intent for it
        // resolve, which both the tap and the popup's launch need.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        return apk;
    }

    @Test
    public void userAppsAreListedByApkAndATapLaunchesOne() throws Exception {
        install("com.example.notes", false);
        install("com.example.settings", true);
        start();
        // The user count is 2 with one user app installed here, so it also counts a package this
        // test did not add; the system count is just the flagged one.
        assertEquals("2", text(R.id.userAppsCnt));
        assertEquals("1", text(R.id.systemAppsCnt));

        tap(R.id.userApps);
        assertTrue(shown().contains("com.example.notes.apk"));
        assertFalse(shown().contains("com.example.settings.apk"));
        tapEntry(browser().gridView, position("com.example.notes.apk"));

        // A tap on an APK in this list starts the app instead of opening the file.
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.notes", launch.getComponent().getPackageName());
    }

    View appPopup(String apk) {
        View row = browser().gridView.getAdapter().getView(position(apk), null, browser().gridView);
        tap(row.findViewById(R.id.moreOption));
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void thePopupLaunchesShowsInfoAndUninstallsThenReloads() throws Exception {
        install("com.example.notes", false);
        start();
        tap(R.id.userApps);

        tap(appPopup("com.example.notes.apk").findViewById(R.id.txtAppInfo));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());

        tap(appPopup("com.example.notes.apk").findViewById(R.id.txtUninstall));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The package manager does not act on ACTION_DELETE, so the test removes the package
        // itself before handing back RESULT_OK, which makes the list reload without it.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.notes");
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        idle();
        assertFalse(shown().contains("com.example.notes.apk"));
    }

    @Test
    public void systemAppsHaveNoUninstallAndNoSelection() throws Exception {
        install("com.example.settings", true);
        start();
        tap(R.id.systemApps);
        assertEquals(1, shown().size());

        assertEquals(View.GONE, appPopup("com.example.settings.apk").findViewById(R.id.txtUninstall).getVisibility());
        tap(appPopup("com.example.settings.apk").findViewById(R.id.txtLaunch));
        assertEquals("com.example.settings", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // A long press elsewhere titles the bar with the selection count; here the title stays the
        // list's own.
        longPressEntry(browser().gridView, 0);
        assertEquals("System Apps", title());
    }
}
