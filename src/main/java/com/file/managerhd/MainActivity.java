/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a banner ad and a single
 * container whose fragment is swapped as drawer items are picked. Storage volumes found at
 * start-up decide which memory-card items the drawer shows, and picking one opens a file browser
 * fragment rooted at that volume. Static helpers reach the current activity through
 * activeInstance, which is set late in onCreate, so they only work after that point. Each launch
 * bumps a stored counter, and back presses on an empty back stack use it to decide whether to show
 * a share or rate prompt instead of leaving.
 */
package com.file.managerhd;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class MainActivity extends AppCompatActivity 
	implements NavigationView.OnNavigationItemSelectedListener{

	/**
	 * Launch number read from prefs in onCreate, where the first launch reads 1. The prompt
	 * dialogs bump it once shown, so the next back press in the same session finds no prompt due
	 * and can exit.
	 */
	private static int launchCount=0;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Counts calls to showInterstitialAdIfDue; an ad shows on each call where this reaches a
	 * multiple of adFrequency.
	 */
	private static int adCounter = 0;
	private static int adFrequency = 8;
	/**
	 * Created and loaded in onCreate, then reloaded after each close.
	 */
	public static InterstitialAd interstitialAd;
	NavigationView navigationView;
	CategoryFragment categoryFragment;

	private ActionBarDrawerToggle drawerToggle;
	private ActionBar actionBar;
	private boolean backArrowShown = false;
	/**
	 * Set in onCreate; every static helper that touches the toolbar goes through it.
	 */
	static MainActivity  activeInstance;

    /**
     * Returns true when storage write access is already held or the device is below API 23, where
     * it is granted at install. Otherwise it asks with request code 101 and returns false; the
     * answer lands in onRequestPermissionsResult.
     */
    public static boolean requestStoragePermission(Activity activity){
        boolean havePermission =true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                havePermission=false;
            }
        }
        return havePermission;
    }


	/**
	 * Swaps the toolbar icon between the drawer toggle and an up arrow whose tap acts as the back
	 * button. backArrowShown stops the click listener from being set again on repeated true calls,
	 * and false restores the drawer icon and drops the listener.
	 */
	public static void setBackArrowVisible(boolean visible){
		if(visible){
			activeInstance.drawerToggle.setDrawerIndicatorEnabled(false);
			activeInstance.actionBar.setDisplayHomeAsUpEnabled(true);
			if(!activeInstance.backArrowShown){
				activeInstance.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						activeInstance.onBackPressed();
					}
				});
				activeInstance.backArrowShown=true;
			}
		}else{
			activeInstance.actionBar.setDisplayHomeAsUpEnabled(false);
			activeInstance.drawerToggle.setDrawerIndicatorEnabled(true);
			activeInstance.drawerToggle.setToolbarNavigationClickListener(null);
			activeInstance.backArrowShown=false;
		}
	}

	public static File getExternalStorageRoot(){
		// Concatenating with an empty string turns the directory File into its path string before
		// it is wrapped again.
		return new File(""+ Environment.getExternalStorageDirectory());
	}

	public static void showInterstitialAdIfDue(){
		// onCreate starts the counter at adFrequency-4. With a frequency of 8, the first ad is due
		// on the 4th call (counter 8) and then on every 8th call (16, 24...). A due call with no
		// loaded ad is simply skipped.
		MainActivity.adCounter++;
		if(MainActivity.interstitialAd.isLoaded() && MainActivity.adCounter%MainActivity.adFrequency == 0){
			MainActivity.interstitialAd.show();
		}
	}

	/**
	 * The home screen is a fresh category fragment that is not put on the back stack.
	 */
	private void showHomeFragment(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Kept in a field so onRequestPermissionsResult can refresh its storage stats.
		categoryFragment = new CategoryFragment();
		ft.replace(R.id.container, categoryFragment)
				.commit();
		setBackArrowVisible(false);
	}

	private void loadAdRequest(){
		AdRequest adRequest = new AdRequest.Builder().build();
		// Called at start-up and again from the ad listener after each close, so a new ad can be
		// ready for the next due call.
		interstitialAd.loadAd(adRequest);
	}
	private void shareApp(){
		String appPkg = getPackageName();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
		// The shared text ends with a store link built from this app's package name.
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				getResources().getString(R.string.share_app_text)+" \nhttps://play.google.com/store/apps/details?id="+appPkg);
		startActivity(Intent.createChooser(sendIntent, "Share App!"));
	}

	private void rateApp(){
		String appPkg = getPackageName();
		Uri marketUri = Uri.parse("market://details?id="+appPkg);
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		// These flags open the store in its own task, kept out of this activity's history.
		rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// The market: scheme needs a store app to handle it. Without one, startActivity throws and
		// the same page is opened as a web link.
		try{
			startActivity(rateAppIntent);
		}catch(ActivityNotFoundException e){
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="+appPkg)));
		}
	}

	private void openDeveloperApps(){
		// Same two-step launch as rateApp, pointed at a publisher search.
		Uri marketUri = Uri.parse("market://search?q=pub:SamplePublisher");
		Intent devAppsIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		devAppsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try{
			startActivity(devAppsIntent);
		}catch(ActivityNotFoundException e){
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher")));
		}
	}

	/**
	 * Replaces the container's fragment and, when asked, pushes it on the back stack under its
	 * class name. It always switches the toolbar to the back arrow.
	 */
	public void showFragment(Fragment fragment, boolean addToStack){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		if(addToStack)
			ft.addToBackStack(fragment.getClass().getName());
		ft.commit();

		setBackArrowVisible(true);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
			// Each branch handles one drawer item. The drawer is closed afterwards in every case
			// except an unreadable memory card, which returns early.
			if (id == R.id.nav_share) {
				shareApp();
			} else if (id == R.id.nav_rate) {
				rateApp();
			} else if (id == R.id.nav_playstore_apps) {
				openDeveloperApps();
			} else if (id == R.id.nav_help) {
				HelpFragment helpFragment = new HelpFragment();
				showFragment(helpFragment, true);
				// Undoes the back arrow that showFragment just turned on, so these pages keep the
				// drawer icon.
				setBackArrowVisible(false);
			} else if (id == R.id.nav_about) {
				AboutUsFragment aboutUsFragment = new AboutUsFragment();
				showFragment(aboutUsFragment, true);
				setBackArrowVisible(false);
			}else if (id == R.id.setting) {
				 Intent in = new Intent(this,SettingPreferenceActivity .class);
				startActivityForResult(in,100);
			}
			else if (id == R.id.internalMemory) {
				// Storage roots replace the container without adding a back-stack entry or
				// changing the toolbar icon.
				File homeDir = getExternalStorageRoot();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("homeDir", homeDir.getAbsolutePath());
				MainFragment instance = new MainFragment();
				instance.setArguments(bundle);
				ft.replace(R.id.container, instance)
						.commit();
			}
			else if (id == R.id.memroyCard0) {
				// Entry 0 of getExternalFilesDirs is primary storage. Each further entry is this
				// app's files dir on another volume and may be null when that volume is
				// unavailable.
				File[] files = ContextCompat.getExternalFilesDirs(getApplicationContext(),null);
				if(files.length > 1 && files[1] != null) {

					String path = files[1].getAbsolutePath();
					// Cutting at "/Android" turns an app dir such as
					// /storage/1A2B-3C4D/Android/data/<package>/files into the volume root
					// /storage/1A2B-3C4D.
					String sdcardpath = path.substring(0, path.indexOf("/Android"));
					File homeDir = new File(sdcardpath);
					// listFiles returns null when the path can't be listed, so an unmounted or
					// unreadable card is reported rather than opened.
					if(!homeDir.exists() || homeDir.listFiles()==null){
						Toast.makeText(this,"Memory card doesn't exist",Toast.LENGTH_LONG).show();
						return true;
					}
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

					Bundle bundle = new Bundle();
					bundle.putString("homeDir", homeDir.getAbsolutePath());
					MainFragment instance = new MainFragment();
					instance.setArguments(bundle);
					ft.replace(R.id.container, instance)
							.commit();

				}
			}
			else if (id == R.id.memroyCard1) {
				// Same as the first card, using the third entry.
				File[] files = ContextCompat.getExternalFilesDirs(getApplicationContext(),null);

				if(files.length > 2 && files[2] != null) {

					String path = files[2].getAbsolutePath();
					String sdcardpath = path.substring(0, path.indexOf("/Android"));
					File homeDir = new File(sdcardpath);
					if(!homeDir.exists() || homeDir.listFiles()==null){
						Toast.makeText(this,"Memory card doesn't exist",Toast.LENGTH_LONG).show();
						return true;
					}
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

					Bundle bundle = new Bundle();
					bundle.putString("homeDir", homeDir.getAbsolutePath());
					MainFragment instance = new MainFragment();
					instance.setArguments(bundle);
					ft.replace(R.id.container, instance)
							.commit();

				}
			}else if (id == R.id.category) {
				// Unlike the home screen set up in onCreate, this category fragment is pushed on
				// the back stack.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				CategoryFragment instance = new CategoryFragment();
				ft.replace(R.id.container, instance)
						.addToBackStack(instance.getClass().getName())
						.commit();
				setBackArrowVisible(false);
			}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawer.closeDrawer(GravityCompat.START);

		return true;
	}

	/**
	 * Tries the share dialog first and falls back to the rate dialog. It returns whether either
	 * was shown, so onBackPressed can swallow that press.
	 */
	boolean showRatingPrompt() {
		boolean shown=true;
		shown = showShareDialog();
		if(!shown)
			shown = showRateDialog();
		return shown;
	}

	boolean showShareDialog(){
		boolean shown=false;
		// Due on launch 3 and on every multiple of 9 (9, 18, 27...).
		if(launchCount == 3 || launchCount%9 == 0){
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			AlertDialog dialog = dialogBuilder.create();
			dialog.setTitle(getResources().getString(R.string.shareTitle));
			dialog.setMessage(getResources().getString(R.string.shareMsg));

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Share Now", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					shareApp();
				}
			});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Later", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});

			dialog.show();
			launchCount++;
			shown=true;
		}
		return shown;
	}

	boolean showRateDialog(){
		boolean shown=false;
		// Skipped for good once Rate Now was tapped, since that stores rateApp=true. Otherwise it
		// is due on multiples of 6 (6, 12, 18...), unless the share dialog already took that
		// press, as on launch 18.
		if(prefs.getBoolean("rateApp", false) || launchCount%6!=0){

		}else{
			setBackArrowVisible(false);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			AlertDialog dialog = dialogBuilder.create();
			dialog.setTitle(getResources().getString(R.string.rateTitle));
			dialog.setMessage(getResources().getString(R.string.rateMsg));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rate Now", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					prefsEditor.putBoolean("rateApp", true).commit();
					rateApp();
				}
			});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Later", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();

			launchCount++;
			shown=true;
		}
		return shown;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			// With nothing to pop, a due prompt consumes the press instead of leaving.
			if(getSupportFragmentManager().getBackStackEntryCount()==0 && showRatingPrompt()){

			}else {
				FragmentManager fm = getSupportFragmentManager();
				// Also reached when the back stack is empty and no prompt was due; the default
				// handling then finishes the activity.
				if (fm.getBackStackEntryCount() >= 1) {
					fm.popBackStack();
				} else {
					super.onBackPressed();
				}
			}

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Prefs live in a private file named after the app_name string. The one editor is reused
		// by the rate dialog.
		prefs = getSharedPreferences(getString(R.string.app_name),MODE_PRIVATE);
		prefsEditor = prefs.edit();


		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		Menu menu = navigationView.getMenu();

		// Menu items for up to two cards are shown only when those volumes have an app dir, each
		// titled with its volume root path.
		File[] files = ContextCompat.getExternalFilesDirs(getApplicationContext(),null);
		if(files != null && files.length > 1){
			if(files[1] != null) {
				menu.findItem(R.id.memroyCard0).setVisible(true);
				String cardFilesDir = files[1].getAbsolutePath();
				String path = cardFilesDir.substring(0, cardFilesDir.indexOf("/Android"));
				menu.findItem(R.id.memroyCard0).setTitle(path);
			}
			if(files.length == 3 &&  files[2] != null ) {
				menu.findItem(R.id.memroyCard1).setVisible(true);
				String cardFilesDir = files[2].getAbsolutePath();
				String path = cardFilesDir.substring(0, cardFilesDir.indexOf("/Android"));
				menu.findItem(R.id.memroyCard1).setTitle(path);
			}
		}
		((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAdUnitId));
		// Reloading on close keeps an ad coming. A failed load is not retried here, and
		// showInterstitialAdIfDue skips its turn while nothing is loaded.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAdRequest();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}
		});
		loadAdRequest();
		MobileAds.initialize(this,getResources().getString(R.string.interstitialAdUnitId));

		adCounter = MainActivity.adFrequency-4;
		// The stored count is what the next launch will read, so launch 1 reads the default 1 and
		// stores 2.
		launchCount = prefs.getInt("noOfLaunch", 1);
		prefsEditor.putInt("noOfLaunch", launchCount+1).commit();

		// Must come before showHomeFragment, which calls setBackArrowVisible through
		// activeInstance.
		activeInstance=this;
		showHomeFragment();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 101 is the request code used by requestStoragePermission. On a grant, the category
		// screen reloads its storage figures.
		if(requestCode == 101){
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				categoryFragment.refreshStorageStats();
			}
		}
	}
}
