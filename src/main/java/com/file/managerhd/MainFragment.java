/*
 * Shows the contents of one directory, or of one media or app category, as a grid or a list, and
 * handles opening, multi-selection, copy/cut/paste, delete, rename, create, sort, search and
 * properties for those entries. initViews reads "homeDir", "category" and "id" from getArguments() and picks
 * a loader, and every loader writes the shared fileList that both adapters render. sortFiles
 * reorders fileList, and search filters it, so positions held in selectedPositions and in popups
 * always refer to the current order of that list. Paths chosen for copy, cut or delete go into
 * FileSelection.instance, which lives outside this fragment, so a paste can happen in another
 * MainFragment opened later. The menu field is set only by onCreateOptionsMenu, and every
 * selection and paste helper depends on it.
 */
package com.file.managerhd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MainFragment extends Fragment implements SearchView.OnQueryTextListener{

	String TAG = "MainFragment";
	/** Current Dir */
	private File homeDir = null;
	/** Details of files and dirs in current dir */
	private List<File> fileList;
	/** Adapter for gridview */
	private FileGridAdapter gridAdapter;
	/**
	 * Bound to listView in initViews; it inflates view_list_view_item rows. gridAdapter above is
	 * bound to gridView. Both render the same shared fileList and each keeps its own itemsCopy
	 * snapshot.
	 */
	private FileListAdapter listAdapter;
	/**
	 * Set only by onCreateOptionsMenu. enterSelectionMode, exitSelectionMode, showPasteMenu,
	 * hidePasteMenu, the long-click handlers and onFileClicked all dereference it, so none of them
	 * may run before the menu has been built.
	 */
	private Menu menu;
	/**
	 * True while taps toggle entries in selectedPositions instead of opening them. getView in both
	 * adapters reads it to decide whether a row is dimmed.
	 */
	private boolean selectionMode;
	/**
	 * Holds positions into fileList, not File objects, so an entry is meaningful only while
	 * fileList keeps the order it had when the entry was added. The values are Integer objects,
	 * which is why removal passes an Integer and not an int.
	 */
	private ArrayList<Integer> selectedPositions;
	/**
	 * Obtained from MainActivity in initViews. It is handed the folder name, the category name,
	 * the selection count text or the pending clipboard mode text, depending on the current state.
	 */
	private android.support.v7.app.ActionBar toolbarTitle;
	/**
	 * Set when the floating button opens the create overlay. The back-key handler and both
	 * create-dialog buttons clear it and restore the layout and the disabled views.
	 */
	private boolean fabMenuOpen = false;
	GridView gridView;
	ListView listView;
	/** Layout for main page */
	RelativeLayout mainLayout;
	/** Layout for file create */
	LinearLayout fabClickLayout;
	/**
	 * Private preferences named after app_name that hold ViewType, SortType and Order. They are
	 * separate from the default preferences that hold the hidden-files switch.
	 */
	SharedPreferences preferences;
	/**
	 * Holds the text of action_gridview or action_listview, compared case-insensitively, to pick
	 * which of gridView and listView is visible and which toggle menu item is shown.
	 */
	String viewType;
	/**
	 * Cached copy of the hidden-files switch from the default preferences. onResume reloads the page
	 * only when the stored value differs from this copy.
	 */
	boolean showHiddenFiles = false;
	/**
	 * Media bucket id taken from the "id" argument for Images and Video. It is 0 for Audio, whose
	 * query ignores it.
	 */
	long categoryId;
	/**
	 * 1 means images, 2 video and 3 audio, matching the branches in loadMediaFiles. It is kept so
	 * that refresh, paste and onResume can rerun the same query.
	 */
	int categoryType;
	/**
	 * True when any selected position is a directory. While it holds, the share item stays hidden,
	 * and onFileClicked recomputes it on every toggle.
	 */
	boolean selectionHasDirectory = false;
	/**
	 * Null when browsing homeDir. Otherwise it is one of Compressed, Documents, Images, Video,
	 * Audio, User Apps, System Apps or Recent, always matched case-insensitively, and it decides
	 * the loader, the title and which actions and popups are offered.
	 */
	String category;

	/**
	 * Inflates frag_main and reads the hidden-files switch before initViews runs, so the first
	 * directory load already keeps or drops hidden entries correctly. It then returns the inflated
	 * view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_main, container, false);

		showHiddenFiles = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(getResources().getString(R.string.prefKeyShowHiddenFiles), false);

		initViews(view);
		return view;
	}

	/**
	 * Builds a sort dialog with a column radio group and ascending and descending buttons. Either
	 * button passes the checked radio's label and its own label to sortFiles and closes the
	 * dialog. sortFiles compares those texts with the sort_* strings, so the labels in dialog_sort
	 * must read the same as those strings or the choice has no effect.
	 */
	void showSortDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setTitle(getResources().getString(R.string.action_sort));

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_sort, null);
		dialog.setView(dialogView);

		final Button descending = (Button)dialogView.findViewById(R.id.descending);
		final Button ascending = (Button)dialogView.findViewById(R.id.ascending);
		final RadioGroup sortGroup = (RadioGroup)dialogView.findViewById(R.id.rdgSort);
		RadioButton rdbName = (RadioButton)dialogView.findViewById(R.id.rdbName);
		RadioButton rdbLastModified = (RadioButton)dialogView.findViewById(R.id.rdbLastModified);
		RadioButton rdbSize = (RadioButton)dialogView.findViewById(R.id.rdbSize);
		RadioButton rdbType = (RadioButton)dialogView.findViewById(R.id.rdbType);

		// The saved SortType defaults to the sort_lastModify text. The radio whose label matches
		// the saved value is preselected; if no label matches, last modified is checked.
		String sortType = preferences.getString("SortType", getString(R.string.sort_lastModify));

		if(sortType.equalsIgnoreCase(rdbName.getText().toString())){
			rdbName.setChecked(true);
		}else if(sortType.equalsIgnoreCase(rdbLastModified.getText().toString())){
			rdbLastModified.setChecked(true);
		}else if(sortType.equalsIgnoreCase(rdbSize.getText().toString())){
			rdbSize.setChecked(true);
		}else if(sortType.equalsIgnoreCase(rdbType.getText().toString())){
			rdbType.setChecked(true);
		}else{
			rdbLastModified.setChecked(true);
		}

		descending.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				RadioButton checkedButton = (RadioButton)dialog.findViewById(sortGroup.getCheckedRadioButtonId());
				sortFiles(checkedButton.getText().toString(), descending.getText().toString());
				dialog.dismiss();
			}
		});

		ascending.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				RadioButton checkedButton = (RadioButton)dialog.findViewById(sortGroup.getCheckedRadioButtonId());
				sortFiles(checkedButton.getText().toString(), ascending.getText().toString());
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Request code 1 is the code the uninstall row in createAppPopup starts its intent with. When
	 * that intent returns, the matching app category is reloaded so the list reflects what is
	 * still installed. Any exception while reloading is swallowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if(requestCode == 1){
				if(category != null){
					if(category.equalsIgnoreCase("User Apps")){
						loadInstalledApps(false);
					}else if(category.equalsIgnoreCase("System Apps")){
						loadInstalledApps(true);
					}
				}
			}
		}catch(Exception e){

		}
	}

	/**
	 * Rebuilds the options menu from R.menu.main and stores it in menu for the helper methods.
	 * Search is hidden on the two app pages, and only the toggle for the view type not currently
	 * shown stays visible. In selection mode the file actions replace the grpMain group; outside
	 * it, a pending shared mode brings up the paste menu instead.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		// Clears the menu first so that inflating again does not add a second copy of every item.
		menu.clear();
		this.menu = menu;
		inflater.inflate(R.menu.main, menu);
		menu.findItem(R.id.paste).setVisible(false);
		menu.findItem(R.id.cancel).setVisible(false);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = new SearchView(((MainActivity)getActivity()).getSupportActionBar().getThemedContext());
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setActionView(searchItem, searchView);

		// App pages list APK paths rather than browsable files, so search is hidden there.
		if((category != null) && (category.equalsIgnoreCase("User Apps") || category.equalsIgnoreCase("System Apps"))){
			searchItem.setVisible(false);
		}else{
			searchItem.setVisible(true);
		}

		if(viewType.equalsIgnoreCase(getString(R.string.action_gridview))){
			menu.findItem(R.id.action_gridView).setVisible(false);
			menu.findItem(R.id.action_listView).setVisible(true);
		}else if(viewType.equalsIgnoreCase(getString(R.string.action_listview))){
			menu.findItem(R.id.action_gridView).setVisible(true);
			menu.findItem(R.id.action_listView).setVisible(false);
		}

		// Share stays hidden for the app categories even in selection mode, matching
		// enterSelectionMode.
		if(selectionMode){
			menu.findItem(R.id.delete).setVisible(true);
			menu.findItem(R.id.copy).setVisible(true);
			if((category != null) && (category.equalsIgnoreCase("System Apps") || category.equalsIgnoreCase("User Apps"))){
				menu.findItem(R.id.share).setVisible(false);
			}else{
				menu.findItem(R.id.share).setVisible(true);
			}
			menu.findItem(R.id.cut).setVisible(true);
			menu.setGroupVisible(R.id.grpMain, false);
		}else{
			menu.findItem(R.id.delete).setVisible(false);
			menu.findItem(R.id.copy).setVisible(false);
			menu.findItem(R.id.share).setVisible(false);
			menu.findItem(R.id.cut).setVisible(false);
			// Any shared mode other than BROWSE means paths are waiting. A menu built fresh in a
			// fragment opened after Copy or Cut therefore starts in the paste state, which is how
			// paths picked in one directory reach another.
			if(!"BROWSE".equalsIgnoreCase(FileSelection.instance.getMode())){
				showPasteMenu();
			}
		}
	}

	/** Initiate view components of the fragment */
	void initViews(View v){

		// Looks up the views first, then reads the arguments from getArguments(). Both adapters are created
		// before any loader runs, because every loader writes their itemsCopy lists.
		mainLayout = (RelativeLayout)v.findViewById(R.id.llMain);
		fabClickLayout = (LinearLayout)v.findViewById(R.id.llFabClick);
		TextView txtPath = (TextView)v.findViewById(R.id.txtPath);
		TextView createNewFile = (TextView)v.findViewById(R.id.createNewFile);
		TextView createNewFolder = (TextView)v.findViewById(R.id.createNewFolder);
		gridView = (GridView)v.findViewById(R.id.gridFiles);
		listView = (ListView)v.findViewById(R.id.listFiles);
		FloatingActionButton fab = (FloatingActionButton)v.findViewById(R.id.fab);

		// ViewType falls back to the grid text when nothing has been stored yet.
		preferences = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		viewType = preferences.getString("ViewType", getString(R.string.action_gridview));
		setHasOptionsMenu(true);

		selectedPositions = new ArrayList<>();
		toolbarTitle = ((MainActivity)getActivity()).getSupportActionBar();
		// fileList must exist before the adapters are built, because each adapter constructor
		// copies it into itemsCopy. Both copies therefore start empty.
		fileList = new ArrayList<>();
		listAdapter = new FileListAdapter();
		gridAdapter = new FileGridAdapter();

		// Without arguments nothing is loaded and homeDir stays null. updateTitle, loadDirectory,
		// pasting and the create dialog all rely on homeDir.
		if(getArguments() != null){
			String currDir = getArguments().getString("homeDir");
			// Built unconditionally, so getArguments() must carry "homeDir" even on category pages; a null
			// string would make the File constructor throw. Pasting uses this directory as its
			// target on every page.
			homeDir = new File(currDir);
			if(viewType.equalsIgnoreCase(getString(R.string.action_gridview))){
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}else if(viewType.equalsIgnoreCase(getString(R.string.action_listview))){
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
			gridView.setAdapter(gridAdapter);
			listView.setAdapter(listAdapter);
			category = getArguments().getString("category");
			if(category != null){
				// Category pages hide the create button, because new files and folders can only be
				// made inside homeDir.
				fab.setVisibility(View.GONE);
				updateTitle();
				txtPath.setText(category);
				if(category.equalsIgnoreCase("Compressed")){
					loadCompressedFiles();
				}else if(category.equalsIgnoreCase("Documents")){
					loadDocumentFiles();
				}else if(category.equalsIgnoreCase("Images")){
					// Images and Video read their bucket id from "id". Audio lists every track, so
					// its id is fixed at 0.
					categoryId = getArguments().getLong("id");
					categoryType = 1;
					loadMediaFiles(categoryId, 1);
				}else if(category.equalsIgnoreCase("Video")){
					categoryId = getArguments().getLong("id");
					categoryType = 2;
					loadMediaFiles(categoryId, 2);
				}else if(category.equalsIgnoreCase("Audio")){
					categoryType = 3;
					categoryId = 0;
					loadMediaFiles(categoryId, 3);
				}else if(category.equalsIgnoreCase("User Apps")){
					loadInstalledApps(false);
				}else if(category.equalsIgnoreCase("System Apps")){
					loadInstalledApps(true);
				}else if(category.equalsIgnoreCase("Recent")){
					loadRecentFiles();
				}
			}else{
				// In directory mode the page lists homeDir, takes its title from the directory
				// name (or "Internal" at the storage root) and shows the full path.
				loadDirectory();
				updateTitle();
				txtPath.setText(homeDir.getPath());
			}
		}

		// Opening the create overlay dims the main layout and disables both views, so taps reach
		// only the two create options until the back key or a dialog button closes it.
		fab.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mainLayout.setBackgroundColor(Color.BLACK);
				mainLayout.setAlpha(0.6f);
				fabClickLayout.setVisibility(View.VISIBLE);
				fabMenuOpen = true;
				gridView.setEnabled(false);
				listView.setEnabled(false);
			}
		});

		createNewFile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				showCreateDialog(false);
			}
		});

		createNewFolder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				showCreateDialog(true);
			}
		});

		// The grid and the list share onFileClicked, so selecting and opening behave the same in
		// both views.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				onFileClicked(view, position);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				onFileClicked(view, position);
			}
		});

		// A long press starts multi-selection only while the shared mode is BROWSE, and never on
		// the app pages. In the other cases it returns false, leaving the event unconsumed.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
				if(category != null && (category.equalsIgnoreCase("System Apps") || category.equalsIgnoreCase("User Apps"))){
					return false;
				}else if("BROWSE".equalsIgnoreCase(FileSelection.instance.getMode())){
					view.setAlpha(0.45f);
					if(!selectedPositions.contains(position)){
						selectedPositions.add(new Integer(position));
					}
					toolbarTitle.setTitle(selectedPositions.size() + " " + getString(
							R.string.selected));
					enterSelectionMode();
					// Only selectedPositions.get(0) is checked for a directory here. Further taps
					// go through onFileClicked, which scans every selected position.
					if(fileList.get(selectedPositions.get(0)).isDirectory()){
						selectionHasDirectory = true;
						menu.findItem(R.id.share).setVisible(false);
					}
					return true;
				}else{
					return false;
				}
			}
		});

		// Follows the same rules as the grid's long-press handler above.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){

				if(category != null && (category.equalsIgnoreCase("System Apps") || category.equalsIgnoreCase("User Apps"))){
					return false;
				}else if("BROWSE".equalsIgnoreCase(FileSelection.instance.getMode())){
					view.setAlpha(0.45f);
					if(!selectedPositions.contains(position)){
						selectedPositions.add(new Integer(position));
					}
					toolbarTitle.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
					enterSelectionMode();
					if(fileList.get(selectedPositions.get(0)).isDirectory()){
						selectionHasDirectory = true;
						menu.findItem(R.id.share).setVisible(false);
					}
					return true;
				}else{
					return false;
				}
			}
		});

		// The root view must be focusable in touch mode and must hold focus, or the key listener
		// below never receives events. The listener acts only on the key-up of BACK.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event){

				if(event.getAction() == KeyEvent.ACTION_UP){
					if(keyCode == KeyEvent.KEYCODE_BACK){

						// BACK first leaves selection mode, then closes the create overlay. Only
						// when neither is active does it return false, so the key is not consumed
						// here.
						if(selectionMode){
							exitSelectionMode();
							return true;
						}else if(fabMenuOpen){
							// Restores the light background that the floating button replaced with
							// black at 0.6 alpha.
							mainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
							mainLayout.setAlpha(1);
							fabClickLayout.setVisibility(View.GONE);
							fabMenuOpen = false;
							gridView.setEnabled(true);
							listView.setEnabled(true);
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * In selection mode a tap toggles the position and then recomputes selectionHasDirectory over
	 * all selected positions, so deselecting the last directory shows share again. Otherwise the
	 * entry is opened: a directory pushes a new MainFragment for its path, an app entry launches
	 * its package, an image opens full screen, a name without an extension gets a type chooser,
	 * and anything else goes to ACTION_VIEW typed from its extension.
	 */
	void onFileClicked(View view, int position){
		if(selectionMode){
			if(selectedPositions.contains(position)){
				view.setAlpha(1);
				// new Integer(position) selects remove(Object). remove(int) would instead drop
				// whatever sits at that index of the list.
				selectedPositions.remove(new Integer(position));
			}else{
				view.setAlpha(0.45f);
				selectedPositions.add(new Integer(position));
			}
			boolean foundDirectory = false;
			for(int length = 0;length < selectedPositions.size();length++){
				if(fileList.get(selectedPositions.get(length)).isDirectory()){
					selectionHasDirectory = true;
					foundDirectory = true;
					menu.findItem(R.id.share).setVisible(false);
					break;
				}
			}
			if(!foundDirectory){
				selectionHasDirectory = false;
				menu.findItem(R.id.share).setVisible(true);
			}
			if(selectedPositions.size() == 1){

			}
			// The text is the count, a space and the selected string, for example "2 " followed by
			// that text after two taps.
			toolbarTitle.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
		}else{
			MainActivity.showInterstitialAdIfDue();
			File selectedDir = fileList.get(position);
			if(selectedDir.isDirectory()){
				Bundle args = new Bundle();
				args.putString("homeDir", selectedDir.getAbsolutePath());
				MainFragment fragment = new MainFragment();
				// No category is passed, so the child fragment browses the directory it reads back
				// from "homeDir".
				fragment.setArguments(args);
				((MainActivity)getActivity()).showFragment(fragment, true);
			}else{
				if(category != null){
					// An app entry is the path of its APK. The package name is read from that
					// archive and its launch intent is started. Any exception is swallowed, and
					// the entry then goes through the extension-based path below.
					if(category.equalsIgnoreCase("User Apps") || category.equalsIgnoreCase("System Apps")){
						try{
							String apkPath = selectedDir.getAbsolutePath();
							String packageName = getActivity().getPackageManager().getPackageArchiveInfo(apkPath, 0).applicationInfo.packageName;
							Intent installedApp = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
							startActivity(installedApp);
							return;
						}catch(Exception e){

						}
					}
				}
				// The extension is the text after the last dot, provided that dot comes after any
				// slash or backslash. getName() holds no separators, so lastSeparator is -1:
				// "report.final.pdf" gives "pdf", "README" gives "" (because -1 is not greater
				// than -1), and ".nomedia" gives "nomedia".
				String ext = "";
				String fileName = selectedDir.getName();
				int extensionPosition = fileName.lastIndexOf('.');
				int lastUnixPosition = fileName.lastIndexOf('/');
				int lastWindowsPosition = fileName.lastIndexOf('\\');
				int lastSeparator = Math.max(lastUnixPosition, lastWindowsPosition);

				if(extensionPosition > lastSeparator){
					ext = fileName.substring(extensionPosition + 1);
				}else{
					ext = "";
				}
				// With no extension there is no MIME type to look up, so openFile asks which kind
				// of content to open the file as.
				if(ext.isEmpty()){
					openFile(selectedDir);
				}else{
					String type = null;
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					type = mime.getMimeTypeFromExtension(ext);

					// An extension MimeTypeMap does not know falls back to the wildcard type,
					// leaving the choice of app to the system.
					if(type == null){
						type = "*/*";
					}
					// Any image MIME type stays inside the app: FullscreenImageFragment receives
					// the path under "filePath".
					if(type.contains("image/")){
						Bundle args = new Bundle();
						args.putString("filePath", selectedDir.getPath());
						FullscreenImageFragment fragment = new FullscreenImageFragment();
						fragment.setArguments(args);
						((MainActivity)getActivity()).showFragment(fragment, true);
					}else{
						// If no activity can handle the intent, the exception is caught and a
						// short toast names the file.
						try{
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(selectedDir), type);
							startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(getContext(), "No app found to open file: " + selectedDir.getName(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a radio list of content kinds. Picking one closes the dialog at once and sends
	 * ACTION_VIEW with the matching MIME type; db and other both use the wildcard type.
	 */
	void openFile(File file){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setTitle(getResources().getString(R.string.action_open_file));

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_file_open, null);
		dialog.setView(dialogView);

		RadioGroup rdgFileOpen = (RadioGroup)dialogView.findViewById(R.id.rdgFileOpen);
		rdgFileOpen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
				RadioButton rb = (RadioButton)dialog.findViewById(checkedId);
				if(rb.isChecked()){
					String mimeType = "*/*";
					switch(checkedId){
						case R.id.image:
							mimeType = "image/*";
							break;
						case R.id.text:
							mimeType = "text/plain";
							break;
						case R.id.audio:
							mimeType = "audio/*";
							break;
						case R.id.db:
							mimeType = "*/*";
							break;
						case R.id.video:
							mimeType = "video/*";
							break;
						case R.id.other:
							mimeType = "*/*";
							break;
					}
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), mimeType);
					startActivity(intent);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Sorts fileList by the chosen column and reverses it for descending. It then partitions the
	 * list so directories come before files, keeping the sorted order inside each group and
	 * dropping hidden entries unless showHiddenFiles is set. The result replaces fileList,
	 * refreshes both adapters' itemsCopy and is saved as SortType and Order. A column matching
	 * none of the sort_* strings leaves the order unchanged, but the list is still partitioned and
	 * saved.
	 */
	void sortFiles(String column, String order){

		if(getString(R.string.sort_lastModify).equalsIgnoreCase(column)){
			Collections.sort(fileList, new Comparator<File>(){
				public int compareFiles(File lhs, File rhs){
					// Timestamps are widened to double. Millisecond values fit exactly, so equal
					// times compare as 0 and the stable sort keeps their previous order.
					return Double.compare(lhs.lastModified(), rhs.lastModified());
				}

				public int compare(File lhs, File rhs){
					return compareFiles(lhs, rhs);
				}
			});
			// Reversing an ascending sort gives descending order. Because this happens before the
			// partition, directories still lead in descending order.
			if(getString(R.string.sort_descending).equalsIgnoreCase(order)){
				Collections.reverse(fileList);
			}
		}else if(getString(R.string.sort_name).equalsIgnoreCase(column)){
			Collections.sort(fileList, new Comparator<File>(){
				public int compareFiles(File lhs, File rhs){
					// CASE_INSENSITIVE_ORDER groups "apple" and "Apple" together, ahead of
					// "banana".
					return String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
				}

				public int compare(File lhs, File rhs){
					return compareFiles(lhs, rhs);
				}
			});
			if(getString(R.string.sort_descending).equalsIgnoreCase(order)){
				Collections.reverse(fileList);
			}
		}else if(getString(R.string.sort_size).equalsIgnoreCase(column)){
			Collections.sort(fileList, new Comparator<File>(){
				public int compareFiles(File lhs, File rhs){
					// Sizes are compared as doubles. Directory lengths take part as File.length()
					// reports them, but the partition below moves all directories ahead anyway.
					return Double.compare(lhs.length(), rhs.length());
				}

				public int compare(File lhs, File rhs){
					return compareFiles(lhs, rhs);
				}
			});
			if(getString(R.string.sort_descending).equalsIgnoreCase(order)){
				Collections.reverse(fileList);
			}
		}else if(getString(R.string.sort_type).equalsIgnoreCase(column)){
			Collections.sort(fileList, new Comparator<File>(){

				public int compareFiles(File lhs, File rhs){

					// Each name's extension is extracted as in onFileClicked. A name without one
					// yields "", which sorts first in ascending order: "notes", then "a.doc", then
					// "b.txt".
					String name = lhs.getName();
					String extension = "";
					int index = name.lastIndexOf('.');
					int slash = name.lastIndexOf('/');
					int backslash = name.lastIndexOf('\\');
					int separator = Math.max(slash, backslash);
					if(index > separator){
						extension = name.substring(index + 1);
					}else{
						extension = "";
					}
					String otherName = rhs.getName();
					String otherExtension;
					int otherIndex = otherName.lastIndexOf('.');
					int otherSlash = otherName.lastIndexOf('/');
					int otherBackslash = otherName.lastIndexOf('\\');
					int otherSeparator = Math.max(otherSlash, otherBackslash);
					if(otherIndex > otherSeparator){
						otherExtension = otherName.substring(otherIndex + 1);
					}else{
						otherExtension = "";
					}
					return String.CASE_INSENSITIVE_ORDER.compare(extension, otherExtension);
				}

				public int compare(File lhs, File rhs){
					return compareFiles(lhs, rhs);
				}
			});
			if(getString(R.string.sort_descending).equalsIgnoreCase(order)){
				Collections.reverse(fileList);
			}
		}
		// A stable partition: directories go straight into the new fileList, non-directories into
		// plainFiles, which is appended afterwards. For example, sorted [b.txt, Music, a.txt,
		// .cfg, Docs] with hidden files off becomes [Music, Docs, b.txt, a.txt].
		List<File> plainFiles = new ArrayList<>();
		List<File> sortedList = fileList;
		fileList = new ArrayList<>();
		for(int nPos = 0;nPos < sortedList.size();nPos++){
			if(sortedList.get(nPos).isDirectory()){
				// With showHiddenFiles every entry is kept; otherwise only entries for which
				// isHidden() is false are kept. The same rule applies to files further down.
				if(showHiddenFiles){
					if(sortedList.get(nPos).isHidden()){
						fileList.add(sortedList.get(nPos));
					}else{
						fileList.add(sortedList.get(nPos));
					}
				}else{
					if(!sortedList.get(nPos).isHidden()){
						fileList.add(sortedList.get(nPos));
					}
				}
			}else{
				if(showHiddenFiles){
					if(sortedList.get(nPos).isHidden()){
						plainFiles.add(sortedList.get(nPos));
					}else{
						plainFiles.add(sortedList.get(nPos));
					}
				}else{
					if(!sortedList.get(nPos).isHidden()){
						plainFiles.add(sortedList.get(nPos));
					}
				}
			}
		}
		fileList.addAll(plainFiles);
		// itemsCopy is what search filters from, so it must be refreshed after every reorder;
		// otherwise a later empty query would bring back the old order.
		refreshAdapterCopies();
		// commit() writes synchronously, so the new sort is stored before any later loader reads
		// SortType and Order back.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("SortType", column);
		editor.putString("Order", order);
		editor.commit();
	}

	//Remove file/folder from device
	void confirmDelete(final ArrayList<File> deleteFileList){
		// deleteFileList belongs to the caller, so the shared FileSelection can be reset while
		// this dialog is open without changing what gets deleted. Cancel only leaves selection
		// mode. OK hands the list to DeleteConfirmListener, whose DeleteFilesTask deletes each
		// entry with its media-store row and then reloads the directory or category page.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setMessage(getResources().getString(R.string.delete_msg));
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				exitSelectionMode();
				dialog.dismiss();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DeleteConfirmListener(this, deleteFileList));
		dialog.show();
	}

	/**
	 * Asks for a name and creates a folder or an empty file in homeDir. If the name already
	 * exists, one "_copy" suffix is tried ("notes" becomes "notes_copy") and no further suffix is
	 * attempted. Both buttons close the create overlay and re-enable the views. After OK the
	 * directory is reloaded, and a new folder is opened in a fresh MainFragment.
	 */
	void showCreateDialog(final boolean folder){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

		if(folder){
			dialog.setTitle(getResources().getString(R.string.new_folder_name));
		}else{
			dialog.setTitle(getResources().getString(R.string.new_file_name));
		}
		// Set EditText
		final EditText input = new EditText(getContext());

		input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setView(input);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				fabMenuOpen = false;
				mainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
				mainLayout.setAlpha(1);
				fabClickLayout.setVisibility(View.GONE);
				gridView.setEnabled(true);
				listView.setEnabled(true);
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				File file = new File(homeDir, input.getText().toString());
				if(folder){
					if(!file.exists()){
						file.mkdirs();
					}else{
						file = new File(homeDir, input.getText().toString() + "_copy");
						file.mkdirs();
					}
				}else{
					if(!file.exists()){
						try{
							file.createNewFile();
						}catch(IOException e){
							// A failed createNewFile is only logged. The dialog still closes and
							// the directory still reloads.
							e.printStackTrace();
						}
					}else{
						file = new File(homeDir, input.getText().toString() + "_copy");
						try{
							file.createNewFile();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
				dialog.dismiss();
				fabMenuOpen = false;
				loadDirectory();
				// Checked after creation, so navigation happens only if the folder actually exists
				// now.
				if(file.isDirectory()){
					Bundle args = new Bundle();
					args.putString("homeDir", file.getAbsolutePath());
					MainFragment fragment = new MainFragment();
					fragment.setArguments(args);
					((MainActivity)getActivity()).showFragment(fragment, true);
				}
				mainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
				mainLayout.setAlpha(1);
				fabClickLayout.setVisibility(View.GONE);
				gridView.setEnabled(true);
				listView.setEnabled(true);
			}
		});
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		if(id == R.id.delete){

			ArrayList<File> deleteList = new ArrayList<>();
			for(int itemCount = 0;itemCount < selectedPositions.size();itemCount++){
				FileSelection.instance.selectedFiles.add(fileList.get(selectedPositions.get(itemCount)).getAbsolutePath());
				deleteList.add(fileList.get(selectedPositions.get(itemCount)));
			}
			FileSelection.instance.setMode("Delete");
			toolbarTitle.setTitle(FileSelection.instance.getMode() + "(" + FileSelection.instance.selectedFiles.size() + ")");
			// hidePasteMenu resets the shared selection right after the dialog is shown. The
			// dialog keeps deleteList, so the deletion still covers every chosen file.
			confirmDelete(deleteList);
			hidePasteMenu();
		}else if(id == R.id.copy){

			for(int itemCount = 0;itemCount < selectedPositions.size();itemCount++){
				FileSelection.instance.selectedFiles.add(fileList.get(selectedPositions.get(itemCount)).getAbsolutePath());
			}
			FileSelection.instance.setMode("Copy");
			toolbarTitle.setTitle(FileSelection.instance.getMode() + "(" + FileSelection.instance.selectedFiles.size() + ")");
			// showPasteMenu leaves selection mode but keeps FileSelection intact. Paste then works
			// here or, through the menu-building method, in any MainFragment opened next.
			showPasteMenu();
		}else if(id == R.id.cut){

			for(int itemCount = 0;itemCount < selectedPositions.size();itemCount++){
				FileSelection.instance.selectedFiles.add(fileList.get(selectedPositions.get(itemCount)).getAbsolutePath());
			}
			FileSelection.instance.setMode("Cut");
			toolbarTitle.setTitle(FileSelection.instance.getMode() + "(" + FileSelection.instance.selectedFiles.size() + ")");
			showPasteMenu();
		}else if(id == R.id.paste){
			pasteFiles();
		}else if(id == R.id.cancel){

			hidePasteMenu();
		}else if(id == R.id.home){

			// Calls popBackStack() once per pass while the index is below getBackStackEntryCount(),
			// which is read again on every pass. It then hides the back arrow.
			FragmentManager manager = getActivity().getSupportFragmentManager();
			for(int j = 0;j < manager.getBackStackEntryCount();j++){
				manager.popBackStack();
			}
			MainActivity.setBackArrowVisible(false);
		}else if(id == R.id.sort){
			showSortDialog();
		}else if(id == R.id.action_search){
			// The query listener is attached when the search item is selected. From then on
			// onQueryTextSubmit and onQueryTextChange below filter both adapters.
			SearchView searchView = (SearchView)MenuItemCompat.getActionView(item);
			searchView.setOnQueryTextListener(this);
		}else if(id == R.id.action_listView){
			menu.findItem(R.id.action_listView).setVisible(false);
			menu.findItem(R.id.action_gridView).setVisible(true);
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			// ViewType is saved so that initViews and the menu-building method pick the same view
			// next time.
			preferences.edit().putString("ViewType", getString(R.string.action_listview)).commit();
			listView.deferNotifyDataSetChanged();
		}else if(id == R.id.action_gridView){
			menu.findItem(R.id.action_listView).setVisible(true);
			menu.findItem(R.id.action_gridView).setVisible(false);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			preferences.edit().putString("ViewType", getString(R.string.action_gridview)).commit();
			gridView.deferNotifyDataSetChanged();
		}else if(id == R.id.action_refresh){
			// Refresh reruns the loader for the current page. Audio and the two app categories
			// have no branch here, so refresh leaves them as they are.
			if(category != null){
				if(category.equalsIgnoreCase("Images") || category.equalsIgnoreCase("Video")){
					loadMediaFiles(categoryId, categoryType);
				}else
					if(category.equalsIgnoreCase("Documents")){
					loadDocumentFiles();
				}else if(category.equalsIgnoreCase("Compressed")){
					loadCompressedFiles();
				}else if(category.equalsIgnoreCase("Recent")){
					loadRecentFiles();
				}
			}else{
				loadDirectory();
			}
		}else if(id == R.id.share){
			shareSelectedFiles();
		}
		return true;
	}

	/**
	 * Sends every selected position as a file Uri in one ACTION_SEND_MULTIPLE chooser with the
	 * wildcard type, then clears the selection. Share is hidden while a directory is selected, so
	 * only files arrive here from the menu.
	 */
	private void shareSelectedFiles(){
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
		ArrayList<Uri> files = new ArrayList<Uri>();

		for(int j = 0;j < selectedPositions.size();j++){
			files.add(Uri.fromFile(fileList.get(selectedPositions.get(j))));
		}
		intent.putExtra(Intent.EXTRA_STREAM, files);
		getActivity().startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.share_result)));
		selectedPositions.clear();
		exitSelectionMode();
	}

	@Override
	public boolean onQueryTextSubmit(String query){
		gridAdapter.filter(query);
		listAdapter.filter(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText){
		gridAdapter.filter(newText);
		listAdapter.filter(newText);
		return false;
	}

	/**
	 * Swaps the grpMain items for delete, copy, cut and, except on the app pages, share. It hides
	 * paste and cancel, so a selection and a pending paste are never offered at the same time.
	 */
	private void enterSelectionMode(){
		selectionMode = true;
		menu.findItem(R.id.cancel).setVisible(false);
		menu.findItem(R.id.delete).setVisible(true);
		menu.findItem(R.id.copy).setVisible(true);

		if((category != null) && (category.equalsIgnoreCase("System Apps") || category.equalsIgnoreCase("User Apps"))){
			menu.findItem(R.id.share).setVisible(false);
		}else{
			menu.findItem(R.id.share).setVisible(true);
		}
		menu.findItem(R.id.cut).setVisible(true);
		menu.findItem(R.id.paste).setVisible(false);
		menu.setGroupVisible(R.id.grpMain, false);
	}

	/**
	 * Clears the selection and renotifies both adapters so dimmed rows return to full alpha. It
	 * restores the title and shows only grpMain. FileSelection is not touched.
	 */
	final void exitSelectionMode(){
		selectionMode = false;
		selectedPositions.clear();
		updateTitle();
		gridAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();

		menu.findItem(R.id.cancel).setVisible(false);
		menu.findItem(R.id.delete).setVisible(false);
		menu.findItem(R.id.copy).setVisible(false);
		menu.findItem(R.id.share).setVisible(false);
		menu.findItem(R.id.cut).setVisible(false);
		menu.findItem(R.id.paste).setVisible(false);
		menu.setGroupVisible(R.id.grpMain, true);
	}

	/**
	 * Enters the paste state: only paste and cancel are shown and grpMain is hidden. selectionMode
	 * turns false and the positions are cleared, while FileSelection keeps the paths waiting to be
	 * pasted.
	 */
	private void showPasteMenu(){
		selectionMode = false;
		menu.findItem(R.id.delete).setVisible(false);
		menu.findItem(R.id.copy).setVisible(false);
		menu.findItem(R.id.share).setVisible(false);
		menu.findItem(R.id.cut).setVisible(false);
		menu.findItem(R.id.cancel).setVisible(true);
		menu.findItem(R.id.paste).setVisible(true);
		menu.setGroupVisible(R.id.grpMain, false);
		selectedPositions.clear();
		gridAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns to the normal menu, resets FileSelection, drops any selected positions and restores
	 * the title, so a pending copy or cut is abandoned.
	 */
	private void hidePasteMenu(){
		menu.findItem(R.id.delete).setVisible(false);
		menu.findItem(R.id.copy).setVisible(false);
		menu.findItem(R.id.share).setVisible(false);
		menu.findItem(R.id.cut).setVisible(false);
		menu.findItem(R.id.cancel).setVisible(false);
		menu.findItem(R.id.paste).setVisible(false);
		menu.setGroupVisible(R.id.grpMain, true);
		FileSelection.instance.reset();
		selectedPositions.clear();
		updateTitle();
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Category pages show the category name read from getArguments(). In directory mode the storage root,
	 * matched by a case-insensitive compare of absolute paths, shows "Internal" and hides the back
	 * arrow; any other directory shows its own name.
	 */
	private void updateTitle(){
		File home = MainActivity.getExternalStorageRoot();
		String categoryName = getArguments().getString("category");
		if (categoryName != null){
			toolbarTitle.setTitle(categoryName);
		}else{
			if (home.getAbsolutePath().equalsIgnoreCase(homeDir.getAbsolutePath())){
				toolbarTitle.setTitle("Internal");
				MainActivity.setBackArrowVisible(false);
			}else{
				toolbarTitle.setTitle(homeDir.getName());
			}
		}
	}

	/**
	 * Starts a CopyFilesTask into homeDir with the shared paths; its fourth argument is true for
	 * Cut and false for Copy. The Runnable resets the shared selection, restores the menu and
	 * reruns the current page's loader. Any other mode starts nothing.
	 */
	private void pasteFiles(){
		if("Cut".equalsIgnoreCase(FileSelection.instance.getMode())){

			new CopyFilesTask(getActivity(), homeDir.getAbsolutePath(), FileSelection.instance.selectedFiles, true, new Runnable(){

				@Override
				public void run(){
					FileSelection.instance.reset();
					hidePasteMenu();
					if (category != null){
						if(category.equalsIgnoreCase("Images") || category.equalsIgnoreCase("Video")){
							loadMediaFiles(categoryId, categoryType);
						}else if(category.equalsIgnoreCase("Documents")){
							loadDocumentFiles();
						}else if(category.equalsIgnoreCase("Compressed")){
							loadCompressedFiles();
						}else if(category.equalsIgnoreCase("Recent")){
							loadRecentFiles();
						}
					}else{
						loadDirectory();
					}
				}
			}, getActivity()).execute();
		}else if("Copy".equalsIgnoreCase(FileSelection.instance.getMode())){
			new CopyFilesTask(getActivity(), homeDir.getAbsolutePath(), FileSelection.instance.selectedFiles, false, new Runnable(){
				@Override
				public void run(){
					FileSelection.instance.reset();
					hidePasteMenu();
					if(category != null){
						if(category.equalsIgnoreCase("Images") || category.equalsIgnoreCase("Video")){
							loadMediaFiles(categoryId, categoryType);
						}else if(category.equalsIgnoreCase("Documents")){
							loadDocumentFiles();
						}else if(category.equalsIgnoreCase("Compressed")){
							loadCompressedFiles();
						}else if(category.equalsIgnoreCase("Recent")){
							loadRecentFiles();
						}
					}else{
						loadDirectory();
					}
				}
			}, getActivity()).execute();
		}
	}

	/**
	 * Copies fileList into both adapters' itemsCopy, which search filters from, and redraws them.
	 */
	private void refreshAdapterCopies(){
		gridAdapter.itemsCopy.clear();
		gridAdapter.itemsCopy.addAll(fileList);
		listAdapter.itemsCopy.clear();
		listAdapter.itemsCopy.addAll(fileList);
		gridAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Queries the external files table for rows whose mime_type is the zip or rar type from
	 * MimeTypeMap, newest first, and builds fileList from DATA, which is index 1 of the
	 * projection. Unlike the directory and media loaders it does not call sortFiles, so the saved
	 * sort and the hidden-file rule are not applied.
	 */
	final void loadCompressedFiles(){
		ContentResolver mResolver = getActivity().getContentResolver();
		Uri uriExternal = MediaStore.Files.getContentUri("external");
		String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};
		fileList = new ArrayList<>();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String selection = "mime_type IN(?, ?) ";
		String selectionArgs[] = new String[]{mime.getMimeTypeFromExtension("zip"), mime.getMimeTypeFromExtension("rar")};
		final String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

		Cursor mCursor = mResolver.query(uriExternal, projection, selection, selectionArgs, sortOrder);
		// The do/while reads a row before testing isAfterLast, so moveToFirst must succeed before
		// the loop starts. The adapter copies are refreshed only when at least one row was found.
		if(mCursor.moveToFirst()){
			do{
				fileList.add(new File(mCursor.getString(1)));
				mCursor.moveToNext();
			}while(!mCursor.isAfterLast());
			refreshAdapterCopies();
		}
		mCursor.close();
	}

	/**
	 * Uses the same query shape as loadCompressedFiles, with seven MIME types looked up for pdf,
	 * txt, doc, xls, ppt, xlsx and docx. The number of placeholders in selection must equal the
	 * length of selectionArgs.
	 */
	final void loadDocumentFiles(){
		ContentResolver mResolver = getActivity().getContentResolver();
		Uri uriExternal = MediaStore.Files.getContentUri("external");
		String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String selection = "mime_type IN(?,?,?,?,?,?,?) ";
		final String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
		String selectionArgs[] = new String[]{mime.getMimeTypeFromExtension("pdf"), mime.getMimeTypeFromExtension("txt"),
				mime.getMimeTypeFromExtension("doc"), mime.getMimeTypeFromExtension("xls"), mime.getMimeTypeFromExtension("ppt"),
				mime.getMimeTypeFromExtension("xlsx"), mime.getMimeTypeFromExtension("docx")};
		fileList = new ArrayList<>();
		Cursor mCursor = mResolver.query(uriExternal, projection, selection, selectionArgs, sortOrder);
		if(mCursor.moveToFirst()){
			do{
				fileList.add(new File(mCursor.getString(1)));
				mCursor.moveToNext();
			}while(!mCursor.isAfterLast());
			refreshAdapterCopies();
		}
		mCursor.close();
	}

	/**
	 * Lists up to 200 external-storage entries, most recently modified first; the limit is
	 * appended to the sort order string. DATA is index 2 of this projection. It reuses the
	 * existing fileList and does not call sortFiles, so the query order is kept; the adapters'
	 * copies are refreshed as in the other loaders, so search and refresh see the new list.
	 */
	final void loadRecentFiles(){
		ContentResolver mResolver = getActivity().getContentResolver();
		Uri uriExternal = MediaStore.Files.getContentUri("external");
		String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA};
		final String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC Limit 200";
		Cursor mCursor = mResolver.query(uriExternal, projection, null, null, sortOrder);
		fileList.clear();
		if(mCursor.moveToFirst()){
			do{
				fileList.add(new File(mCursor.getString(2)));
				mCursor.moveToNext();
			}while(!mCursor.isAfterLast());
		}
		mCursor.close();
		refreshAdapterCopies();
	}

	/**
	 * Fills fileList from MediaStore: type 1 gives images and type 2 videos in the given bucket,
	 * and type 3 gives all audio with bucketId ignored. The query's date order matters only for
	 * ties, because sortFiles then applies the saved column and direction plus the directory-first
	 * and hidden-file rules. Exceptions are logged, and whatever was read is still sorted.
	 */
	void loadMediaFiles(long bucketId, int type){

		try{
			fileList.clear();
			Cursor mCursor = null;

			if(type == 1){
				// The bucket id is quoted into the selection string, so bucket 123 gives bucket_id
				// = "123".
				String selection = MediaStore.Images.Media.BUCKET_ID + " = \"" + bucketId + "\"";
				String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

				mCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, selection, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
				if(mCursor.moveToFirst()){
					do{
						int dataColumn = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
						String data = mCursor.getString(dataColumn);
						fileList.add(new File(data));
					}while(mCursor.moveToNext());
				}
				mCursor.close();
			}else if(type == 2){
				String selection = MediaStore.Video.Media.BUCKET_ID + " = \"" + bucketId + "\"";
				String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

				mCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						projection, selection, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
				if(mCursor.moveToFirst()){
					do{
						int dataColumn = mCursor.getColumnIndex(MediaStore.Video.Media.DATA);
						String data = mCursor.getString(dataColumn);
						fileList.add(new File(data));
					}while(mCursor.moveToNext());
				}
				mCursor.close();
			}else if(type == 3){
				String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};
				mCursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
				if(mCursor.moveToFirst()){
					do{
						int dataColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
						String data = mCursor.getString(dataColumn);
						fileList.add(new File(data));
					}while(mCursor.moveToNext());
				}
				mCursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		sortFiles(preferences.getString("SortType", getString(R.string.sort_lastModify)), preferences.getString("Order", getString(R.string.sort_descending)));
	}

	/**
	 * An app counts as a system app when FLAG_SYSTEM is set in the flags of the application behind
	 * the launcher activity.
	 */
	private boolean isSystemApp(ResolveInfo pkgInfo){
		return (pkgInfo.activityInfo.applicationInfo.flags &
				android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Adds one APK path for each launcher activity whose system flag matches isSystem, so an app
	 * with two launcher activities appears twice. The entries are then sorted like files, where
	 * the name is the APK file name.
	 */
	private void loadInstalledApps(boolean isSystem){
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		fileList = new ArrayList<>();
		List<ResolveInfo> appList = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
		for(int i = 0;i < appList.size();i++){
			if(isSystem == isSystemApp(appList.get(i))){
				File file = new File(appList.get(i).activityInfo.applicationInfo.publicSourceDir);
				fileList.add(file);
			}
		}
		sortFiles(preferences.getString("SortType", getString(R.string.sort_lastModify)), preferences.getString("Order", getString(R.string.sort_descending)));
	}

	/**
	 * Lists homeDir, puts directories before files, keeps hidden entries only with showHiddenFiles
	 * and refreshes the adapters. It then applies the saved sort, which repeats the partition on
	 * the sorted list. When listFiles() returns null, for example for an unreadable directory,
	 * nothing changes.
	 */
	public void loadDirectory(){
		File[] dirs = homeDir.listFiles();
		if(dirs != null){
			List<File> entries = Arrays.asList(dirs);
			List<File> plainFiles = new ArrayList<>();
			fileList = new ArrayList<>();
			for(int i = 0;i < entries.size();i++){
				if(entries.get(i).isDirectory()){
					if(showHiddenFiles){
						if(entries.get(i).isHidden()){
							fileList.add(entries.get(i));
						}else{
							fileList.add(entries.get(i));
						}
					}else{
						if(!entries.get(i).isHidden()){
							fileList.add(entries.get(i));
						}
					}
				}else{
					if(showHiddenFiles){
						if(entries.get(i).isHidden()){
							plainFiles.add(entries.get(i));
						}else{
							plainFiles.add(entries.get(i));
						}
					}else{
						if(!entries.get(i).isHidden()){
							plainFiles.add(entries.get(i));
						}
					}
				}
			}
			fileList.addAll(plainFiles);
			refreshAdapterCopies();
			sortFiles(preferences.getString("SortType", getString(R.string.sort_lastModify)), preferences.getString("Order", getString(R.string.sort_descending)));
		}
	}

	/** Popup with actions for the file at the given position. */
	public PopupWindow createFilePopup(final int position){
		LayoutInflater layoutInflaterObj = (LayoutInflater)getActivity().getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflaterObj.inflate(R.layout.view_popup_item, null);
		final PopupWindow popup = new PopupWindow(getActivity());
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final TextView cutView = (TextView)popupView.findViewById(R.id.txtCut);
		final TextView copyView = (TextView)popupView.findViewById(R.id.txtCopy);
		final TextView renameView = (TextView)popupView.findViewById(R.id.txtRename);
		final TextView deleteView = (TextView)popupView.findViewById(R.id.txtDelete);
		final TextView propertiesView = (TextView)popupView.findViewById(R.id.txtProperties);
		final TextView shareView = (TextView)popupView.findViewById(R.id.txtShare);

		// Enable share only for files
		if(fileList.get(position).isDirectory()){
			shareView.setVisibility(View.GONE);
		}else{
			shareView.setVisibility(View.VISIBLE);

		}

		cutView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// A 10 ms fade-in gives brief feedback on the tapped row before the popup is
				// dismissed.
				Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
				fadeInAnimation.setDuration(10);
				v.startAnimation(fadeInAnimation);
				FileSelection.instance.selectedFiles.add(fileList.get(position).getAbsolutePath());
				FileSelection.instance.setMode("Cut");
				toolbarTitle.setTitle(FileSelection.instance.getMode() + "(" + FileSelection.instance.selectedFiles.size() + ")");
				showPasteMenu();
				popup.dismiss();
			}
		});
		copyView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
				fadeInAnimation.setDuration(10);
				v.startAnimation(fadeInAnimation);
				FileSelection.instance.selectedFiles.add(fileList.get(position).getAbsolutePath());
				FileSelection.instance.setMode("Copy");
				toolbarTitle.setTitle(FileSelection.instance.getMode() + "(" + FileSelection.instance.selectedFiles.size() + ")");
				showPasteMenu();
				popup.dismiss();
			}
		});
		renameView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
				fadeInAnimation.setDuration(10);
				v.startAnimation(fadeInAnimation);
				renameFile(position);
				popup.dismiss();
			}
		});
		deleteView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
				fadeInAnimation.setDuration(10);
				v.startAnimation(fadeInAnimation);
				deleteFile(position);
				popup.dismiss();
			}
		});
		propertiesView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				showProperties(position);
				popup.dismiss();
			}
		});
		shareView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				String appPackageName = getActivity().getPackageName();
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.share_app_subject));
				intent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_app_text) + " \n" + "https://play.google.com/store/apps/details?id=" + appPackageName);
				ArrayList<Uri> files = new ArrayList<Uri>();
				files.add(Uri.fromFile(fileList.get(position)));
				intent.putExtra(Intent.EXTRA_STREAM, files);
				getActivity().startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.share_result)));
				popup.dismiss();
			}
		});
		popup.setFocusable(true);
		// 500 by 500 is only the size used until the resize posted below runs.
		popup.setWidth(500);
		popup.setHeight(500);
		// Resized once layout has given the rows a height: 15 plus one copyView height per visible
		// row (5 for a directory, whose share row is gone, 6 otherwise), plus 20. With 48 px rows
		// a file gives 15 + 288 + 20 = 323 px. The width follows copyView.
		popupView.post(new Runnable(){
			public void run(){
				int popupHeight = 15;
				if(fileList.get(position).isDirectory()){
					popupHeight = popupHeight + (copyView.getHeight() * 5);
				}else{
					popupHeight = popupHeight + (copyView.getHeight() * 6);
				}
				popup.update(copyView.getWidth(), popupHeight + 20);
			}
		});
		popup.setContentView(popupView);
		return popup;
	}

	/**
	 * Builds the popup for app entries: launch, app-info settings and uninstall, each reading the
	 * package name from the APK at position. Uninstall is hidden for System Apps. It starts with
	 * request code 1 so that onActivityResult reloads the list afterwards. Failures are logged
	 * or swallowed, and the popup always closes.
	 */
	public PopupWindow createAppPopup(final int position){

		LayoutInflater layoutInflaterObj = (LayoutInflater)getActivity().getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflaterObj.inflate(R.layout.view_popup_item_app, null);
		final PopupWindow popup = new PopupWindow(getActivity());
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final TextView launchView = (TextView)popupView.findViewById(R.id.txtLaunch);
		final TextView appInfoView = (TextView)popupView.findViewById(R.id.txtAppInfo);
		final TextView uninstallView = (TextView)popupView.findViewById(R.id.txtUninstall);

		if(category != null && category.equalsIgnoreCase("System Apps")){
			uninstallView.setVisibility(View.GONE);
		}

		launchView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				try{

					String apkPath = fileList.get(position).getAbsolutePath();
					String packageName = getActivity().getPackageManager().getPackageArchiveInfo(apkPath, 0).applicationInfo.packageName;
					Intent installedApp = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
					startActivity(installedApp);
				}catch(Exception e){

				}
				popup.dismiss();
			}
		});
		appInfoView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				try{
					String apkPath = fileList.get(position).getAbsolutePath();
					String packageName = getActivity().getPackageManager().getPackageArchiveInfo(apkPath, 0).applicationInfo.packageName;
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + packageName));
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
				popup.dismiss();
			}
		});
		uninstallView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				try{
					String apkPath = fileList.get(position).getAbsolutePath();
					String packageName = getActivity().getPackageManager().getPackageArchiveInfo(apkPath, 0).applicationInfo.packageName;
					Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(Uri.parse("package:" + packageName));
					startActivityForResult(intent, 1);
				}catch(Exception e){
					e.printStackTrace();
				}
				popup.dismiss();
			}
		});
		popup.setFocusable(true);
		popup.setWidth(500);
		popup.setHeight(500);
		// The height is 15 plus one launchView height per row, with 2 rows for System Apps and 3
		// otherwise, plus 20. With 48 px rows a user app gives 15 + 144 + 20 = 179 px.
		popupView.post(new Runnable(){
			public void run(){
				int popupHeight = 15;
				if(category != null && category.equalsIgnoreCase("System Apps")){
					popupHeight = popupHeight + (launchView.getHeight() * 2);
				}else{
					popupHeight = popupHeight + (launchView.getHeight() * 3);
				}
				popup.update(launchView.getWidth(), popupHeight + 20);
			}
		});
		popup.setContentView(popupView);
		return popup;
	}

	/**
	 * Fills a dialog with the name, parent path, size and modified date of the entry at position.
	 * A directory's size is its entry count. A file's size is scaled in steps of 1024 to B, KB, MB
	 * or GB with at most two decimals.
	 */
	void showProperties(int position){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setTitle(getResources().getString(R.string.properties));

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_properties, null);
		dialog.setView(dialogView);

		TextView name = (TextView)dialogView.findViewById(R.id.name);
		TextView path = (TextView)dialogView.findViewById(R.id.location);
		TextView size = (TextView)dialogView.findViewById(R.id.size);
		TextView lastModified = (TextView)dialogView.findViewById(R.id.date);
		Button cancel = (Button)dialogView.findViewById(R.id.cancel);
		Button copyPath = (Button)dialogView.findViewById(R.id.copyPath);

		final File file = fileList.get(position);
		name.setText(Html.fromHtml("<b>" + getString(R.string.name) + "</b> " + file.getName()));
		path.setText(Html.fromHtml("  " + file.getParentFile().getAbsolutePath()));
		if(file.isDirectory()){
			String[] children = file.list();
			size.setText(Html.fromHtml("<b>" + getString(R.string.FolderSize) + "</b> " + (children == null ? 0 : children.length) + " " + getString(R.string.FolderSizeEnd)));
		}else if(file.isFile()){
			DecimalFormat newFormat = new DecimalFormat("#.##");
			long fileSize = file.length();
			String fileLength = "" + fileSize;
			// For 1536 bytes: not below 1024, but 1536/1024 = 1 is, so it shows 1.5 KB. For
			// 5,000,000 bytes: 4882 KB is too large, the integer MB value 4 passes, and it shows
			// 4.77 MB. Sizes of 1024 GB or more keep the raw byte count with no unit.
			if(fileSize < 1024){
				fileLength = fileSize + " B";
			}else{
				if((fileSize / 1024) < 1024){
					double kbSize = fileSize / 1024.0;
					fileLength = newFormat.format(kbSize) + " KB";
				}else{
					if((fileSize / (1024 * 1024)) < 1024){
						double mbSize = fileSize / (1024.0 * 1024.0);
						fileLength = newFormat.format(mbSize) + " MB";
					}else{
						if((fileSize / (1024 * 1024 * 1024)) < 1024){
							double gbSize = fileSize / (1024.0 * 1024.0 * 1024.0);
							fileLength = newFormat.format(gbSize) + " GB";
						}
					}
				}
			}
			size.setText(Html.fromHtml("<b>" + getString(R.string.FolderSize) + "</b> " + fileLength));
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy|hh:mm");
		lastModified.setText(Html.fromHtml("<b>" + getString(R.string.date) + "</b> " + simpleDateFormat.format(file.lastModified())));

		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		copyPath.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Copies the file's own absolute path, not the parent path shown in the dialog, as
				// plain text labelled File Path, then confirms with a toast.
				ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("File Path", file.getAbsolutePath());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getActivity(), getString(R.string.copy_msg), Toast.LENGTH_LONG).show();
			}
		});
		dialog.show();
	}

	/**
	 * Wraps the single entry in a list so it goes through the same confirmation and recursive
	 * delete as a multi-selection.
	 */
	void deleteFile(final int position){
		ArrayList<File> files = new ArrayList<>();
		files.add(fileList.get(position));
		confirmDelete(files);
	}

	/**
	 * Prefills the current name and renames the entry within the same parent. An empty name only
	 * sets an error on the field. Otherwise renameTo's result is ignored, the directory is
	 * reloaded, and both selection and paste state are reset.
	 */
	void renameFile(final int position){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setMessage(getResources().getString(R.string.rename_doc_msg));
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		final EditText input = new EditText(getContext());
		input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setView(input);
		final File file = fileList.get(position);
		input.setText(file.getName());
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				exitSelectionMode();
				gridAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				if(input.getText().toString().isEmpty()){
					input.setError(getString(R.string.rename_empty_msg));
				}else{
					File renamedFile = new File(file.getParent() + File.separator + input.getText().toString());
					file.renameTo(renamedFile);
					loadDirectory();
					exitSelectionMode();
					hidePasteMenu();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onResume(){
		super.onResume();
		boolean tempShowHiddenFiles = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean(getResources().getString(R.string.prefKeyShowHiddenFiles), false);
		if(showHiddenFiles != tempShowHiddenFiles){
			showHiddenFiles = tempShowHiddenFiles;
			if(category != null){
				if(category.equalsIgnoreCase("Images") || category.equalsIgnoreCase("Video")){
					loadMediaFiles(categoryId, categoryType);
				}else
					if(category.equalsIgnoreCase("Documents")){
					loadDocumentFiles();
				}else if(category.equalsIgnoreCase("Compressed")){
					loadCompressedFiles();
				}else if(category.equalsIgnoreCase("Recent")){
					loadRecentFiles();
				}
			}else{
				loadDirectory();
			}
		}
	}

	/**
	 * Classifies a non-directory by the suffix of its lower-cased name and records the class in
	 * fileCategory. accept returns false for directories and for names that match no list.
	 * Suffixes are tested without a dot, list by list in declaration order, so "Report.PDF" is pdf
	 * and "clip.MP4" is video. The constructor argument is stored, but accept checks its own
	 * argument.
	 */
	public class FileTypeFilter implements FileFilter {
		File file;

		public FileTypeFilter(File file){
			this.file = file;
		}

		private final String[] imageExtensions = new String[] {
				"jpg", "png", "gif", "jpeg"
		};
		private final String[] pdfExtensions = new String[] {
				"pdf"
		};
		private final String[] audioExtensions = new String[] {
				"mp3", "aac", "wac", "3gpp", "smf", "ogg", "m4a", "amr"
		};
		private final String[] videoExtensions = new String[] {
				"mp4", "3gp"
		};
		private final String[] apkExtensions = new String[] {
				"apk"
		};
		private final String[] docExtensions = new String[] {
				"doc", "docx"
		};
		private final String[] excelExtensions = new String[] {
				"xls", "xlsx"
		};
		private final String[] textExtensions = new String[] {
				"txt"
		};
		private final String[] archiveExtensions = new String[] {
				"zip", "rar"
		};
		/**
		 * Starts as "default" and is overwritten by each successful accept. getView creates a new
		 * filter for every row, so one row's value never carries over to another.
		 */
		public String fileCategory = "default";

		@Override
		public boolean accept(File file){


			if(!file.isDirectory()){
				for(String f : imageExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "image";
						return true;
					}
				}
				for(String f : pdfExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "pdf";
						return true;
					}
				}
				for(String f : audioExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "audio";
						return true;
					}
				}
				for(String f : videoExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "video";
						return true;
					}
				}
				for(String f : apkExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "apk";
						return true;
					}
				}
				for(String f : docExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "doc";
						return true;
					}
				}
				for(String f : excelExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "excel";
						return true;
					}
				}
				for(String f : textExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "text";
						return true;
					}
				}
				for(String f : archiveExtensions){
					if(file.getName().toLowerCase().endsWith(f)){
						fileCategory = "zip";
						return true;
					}
				}
			}
			return false;
		}
	}

	/** Custom adapter for displaying an array of File objects. */
	class FileListAdapter extends BaseAdapter{
		/**
		 * 60 dp converted to pixels for the current display, which is 120 px at density 2. Icons
		 * get this width unless a document branch below widens them.
		 */
		int thumbnailSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		/**
		 * Unfiltered snapshot of fileList that filter() rebuilds fileList from. The directory
		 * loaders and sortFiles refresh it after every change.
		 */
		List<File> itemsCopy = new ArrayList<>();

		/**
		 * fileList is still empty when initViews builds the adapters, so this copy starts empty.
		 */
		public FileListAdapter(){
			itemsCopy.addAll(fileList);
		}

		/**
		 * Lower-cases the query with the default locale and keeps the entries whose lower-cased
		 * name contains it, so "pic" keeps "Pictures" and "myPic.jpg". An empty query restores the
		 * full snapshot. fileList is shared, so this changes what both views show.
		 */
		public void filter(String queryText){
			queryText = queryText.toLowerCase(Locale.getDefault());
			fileList.clear();
			if(queryText.length() == 0){
				fileList.addAll(itemsCopy);
			}else{
				for(File file : itemsCopy){
					if(file.getName().toLowerCase().contains(queryText)){
						fileList.add(file);
					}
				}
				notifyDataSetChanged();
			}
			notifyDataSetChanged();
		}

		/** {@inheritDoc} */
		public int getCount(){
			// Counts the shared fileList, not itemsCopy, so the view shows the filtered result.
			return fileList == null ? 0 : fileList.size();
		}

		/** {@inheritDoc} */
		public Object getItem(int position){
			return fileList.get(position);
		}

		/** {@inheritDoc} */
		public long getItemId(int position){
			return 0;
		}

		/** {@inheritDoc} */
		public View getView(final int position, View convertView, ViewGroup parent){
			// Reuses convertView and its tag holder when one is given, but looks up every child
			// view again on each bind. The row's position is stored on the more button's tag and
			// read when it is clicked, so a recycled row opens the popup for the position it now
			// shows.
			final ViewHolder holder;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_list_view_item, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

            /* Hold references to the item's views */
			holder.icon = (ImageView)convertView.findViewById(R.id.folderImage);
			holder.childCount = (TextView)convertView.findViewById(R.id.noOfChildFile);
			holder.name = (TextView)convertView.findViewById(R.id.folderName);
			holder.moreOption = (ImageView)convertView.findViewById(R.id.moreOption);
			holder.date = (TextView)convertView.findViewById(R.id.folderCreationDate);
			holder.setPosition(position);
			holder.moreOption.setTag(position);

			// params is changed in place. The zip, doc, excel and text branches switch it to the
			// gridView dimensions.
			ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
			params.width = thumbnailSize;

            /* Display proper item information */

			File item = fileList.get(position);

			String imagePath = "";
			boolean isImage = false;
			// A directory shows the folder drawable and the number of entries it contains.
			if(item.isDirectory()){
				Glide.with(convertView.getContext()).load(R.drawable.ic_file_folder).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				holder.childCount.setVisibility(View.VISIBLE);
				File[] children = item.listFiles();
				holder.childCount.setText("" + (children == null ? 0 : children.length));
			}else{
				holder.childCount.setVisibility(View.INVISIBLE);
			}
			holder.name.setText("" + item.getName());
			Format format = new SimpleDateFormat("dd MMM");
			holder.date.setText("" + format.format(item.lastModified()));
			FileTypeFilter fileTypeFilter = new FileTypeFilter(item);
			if(fileTypeFilter.accept(item)){
				if("image".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					holder.icon.setImageBitmap(null);
					imagePath = "file:///" + item.getPath();
					isImage = true;
				}else
					if("pdf".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					Glide.with(convertView.getContext()).load(R.drawable.pdf).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("zip".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.zip).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("doc".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.doc).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("excel".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.xls).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("text".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.txt).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("audio".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					Glide.with(convertView.getContext()).load(R.drawable.ic_image_audiotrack).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("video".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					holder.icon.setImageBitmap(null);
					imagePath = "file:///" + item.getPath();
					isImage = true;
				}else if("apk".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					try{
						String apkPath = item.getAbsolutePath();
						PackageManager pm = getActivity().getPackageManager();
						PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
						ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(packageInfo.applicationInfo.packageName, 0);
						String appName = (String)pm.getApplicationLabel(appInfo);
						Drawable appIcon = pm.getApplicationIcon(appInfo);
						holder.icon.setImageDrawable(appIcon);
						holder.name.setText("" + appName);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					Glide.with(convertView.getContext()).load(R.drawable.ic_file).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}
			}else if(item.isFile()){
				Glide.with(convertView.getContext()).load(R.drawable.ic_file).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
			}
			if(isImage){
				Glide.with(convertView.getContext()).load(imagePath).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
			}
			// Alpha is reset on every bind, because a recycled row may still be dimmed from a
			// selected position it showed earlier.
			if(selectionMode){
				if(selectedPositions.contains(new Integer(position))){
					convertView.setAlpha(0.45f);
				}else{
					convertView.setAlpha(1);
				}
			}else{
				convertView.setAlpha(1);
			}
			// App pages get the app popup and every other page the file popup. The popup is
			// anchored over the button by shifting it up by the button's height.
			holder.moreOption.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					if(category != null){
						if(category.equalsIgnoreCase("User Apps") || category.equalsIgnoreCase("System Apps")){
							PopupWindow popupWindow = createAppPopup((Integer)view.getTag());
							popupWindow.showAsDropDown(view, 0, -view.getHeight());
						}else{
							PopupWindow popupWindow = createFilePopup((Integer)view.getTag());
							popupWindow.showAsDropDown(view, 0, -view.getHeight());
						}
					}else{
						PopupWindow popupWindow = createFilePopup((Integer)view.getTag());
						popupWindow.showAsDropDown(view, 0, -view.getHeight());
					}
				}
			});
			return convertView;
		}

		/**
		 * Child view references for one row; they are reassigned on every bind.
		 */
		class ViewHolder {
			public void setPosition(int position){
				this.position = position;
			}

			int position;
			TextView name;
			TextView date;
			TextView childCount;
			ImageView icon;
			ImageView moreOption;
		}
	}

	/** Custom adapter for displaying an array of File objects. */
	class FileGridAdapter extends BaseAdapter {
		/**
		 * Plays the same snapshot role as in FileListAdapter. This adapter is bound to gridView
		 * and inflates view_doc_grid_item cells.
		 */
		List<File> itemsCopy = new ArrayList<>();

		public FileGridAdapter(){
			itemsCopy.addAll(fileList);
		}

		/**
		 * Applies the same contains rule as FileListAdapter.filter and notifies once at the end.
		 */
		public void filter(String queryText){
			queryText = queryText.toLowerCase(Locale.getDefault());
			fileList.clear();
			if(queryText.length() == 0){
				fileList.addAll(itemsCopy);
			}else{
				for(File file : itemsCopy){
					if(file.getName().toLowerCase().contains(queryText)){
						fileList.add(file);
					}
				}
			}
			notifyDataSetChanged();
		}

		/** {@inheritDoc} */
		public int getCount(){
			return fileList == null ? 0 : fileList.size();
		}

		/** {@inheritDoc} */
		public Object getItem(int position){
			return fileList.get(position);
		}

		/** {@inheritDoc} */
		public long getItemId(int position){
			return 0;
		}

		/** {@inheritDoc} */
		public View getView(final int position, View convertView, ViewGroup parent){
			// Icons default to the gridView dimensions. Images and videos stretch to MATCH_PARENT
			// width and imageview_height so the cell shows a preview.
			final ViewHolder holder;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_doc_grid_item, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

            /* Hold references to the item's views */
			holder.icon = (ImageView)convertView.findViewById(R.id.folderImage);
			holder.countView = (TextView)convertView.findViewById(R.id.noOfChildFile);
			holder.nameView = (TextView)convertView.findViewById(R.id.folderName);
			holder.moreButton = (ImageView)convertView.findViewById(R.id.moreOption);
			holder.dateView = (TextView)convertView.findViewById(R.id.folderCreationDate);
			holder.fileNameLayout = (LinearLayout)convertView.findViewById(R.id.fileNameLL);
			holder.setPosition(position);
			holder.moreButton.setTag(position);
			ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
			params.width = (int)getResources().getDimension(R.dimen.gridView_width);
			params.height = (int)getResources().getDimension(R.dimen.gridView_height);
            /* Display proper item information */

			File item = fileList.get(position);
			// A directory shows the folder drawable and the number of entries it contains.
			if(item.isDirectory()){
				Glide.with(convertView.getContext()).load(R.drawable.ic_file_folder).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				holder.countView.setVisibility(View.VISIBLE);
				File[] children = item.listFiles();
				holder.countView.setText("" + (children == null ? 0 : children.length));
			}else{
				holder.countView.setVisibility(View.INVISIBLE);
			}
			holder.nameView.setText("" + item.getName());
			Format format = new SimpleDateFormat("dd MMM");
			holder.dateView.setText("" + format.format(item.lastModified()));
			FileTypeFilter fileTypeFilter = new FileTypeFilter(item);
			String imagePath = "";
			boolean isImage = false;
			if(fileTypeFilter.accept(item)){
				if("image".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = (int)getResources().getDimension(R.dimen.imageview_height);
					holder.icon.setImageBitmap(null);
					imagePath = "file:///" + item.getPath();
					isImage = true;
				}else
					if("pdf".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.pdf).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("doc".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.doc).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("zip".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.zip).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}else if("excel".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.xls).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);

				}else if("text".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.txt).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);

				}else if("audio".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.ic_image_audiotrack).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);

				}else if("video".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = (int)getResources().getDimension(R.dimen.imageview_height);
					holder.icon.setImageBitmap(null);
					imagePath = "file:///" + item.getPath();
					isImage = true;
				}else if("apk".equalsIgnoreCase(fileTypeFilter.fileCategory)){
					try{
						String apkPath = item.getAbsolutePath();
						PackageManager pm = getActivity().getPackageManager();
						PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
						ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(packageInfo.applicationInfo.packageName, 0);
						String appName = (String)pm.getApplicationLabel(appInfo);
						Drawable appIcon = pm.getApplicationIcon(appInfo);
						holder.icon.setImageDrawable(appIcon);
						holder.nameView.setText("" + appName);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					params.width = (int)getResources().getDimension(R.dimen.gridView_width);
					params.height = (int)getResources().getDimension(R.dimen.gridView_height);
					Glide.with(convertView.getContext()).load(R.drawable.ic_file).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
				}
			}else if(item.isFile()){
				params.width = (int)getResources().getDimension(R.dimen.gridView_width);
				params.height = (int)getResources().getDimension(R.dimen.gridView_height);
				Glide.with(convertView.getContext()).load(R.drawable.ic_file).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
			}
			if(isImage){
				Glide.with(convertView.getContext()).load(imagePath).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.icon);
			}
			// A 0.45 row alpha marks a selected cell and a 0.6 icon alpha marks a hidden entry.
			// Both are reset for the other cells, because cells are recycled.
			if(selectionMode){
				if(selectedPositions.contains(new Integer(position))){
					convertView.setAlpha(0.45f);
				}else if(item.isHidden()){
					holder.icon.setAlpha(0.6f);
					convertView.setAlpha(1.0f);
				}else{
					holder.icon.setAlpha(1.0f);
					convertView.setAlpha(1.0f);
				}
			}else{
				convertView.setAlpha(1.0f);
				if(item.isHidden()){
					holder.icon.setAlpha(0.6f);
				}else{
					holder.icon.setAlpha(1.0f);
				}
			}
			// Uses the same popup choice and anchoring as the list rows, with the position read
			// from the button's tag.
			holder.moreButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					if(category != null){
						if(category.equalsIgnoreCase("User Apps") || category.equalsIgnoreCase("System Apps")){
							PopupWindow popupWindow = createAppPopup((Integer)view.getTag());
							popupWindow.showAsDropDown(view, 0, -view.getHeight());
						}else{
							PopupWindow popupWindow = createFilePopup((Integer)view.getTag());
							popupWindow.showAsDropDown(view, 0, -view.getHeight());
						}
					}else{
						PopupWindow popupWindow = createFilePopup((Integer)view.getTag());
						popupWindow.showAsDropDown(view, 0, -view.getHeight());
					}
				}
			});
			return convertView;
		}

		/**
		 * Child view references for one cell, including the name layout; they are reassigned on
		 * every bind.
		 */
		class ViewHolder {
			public void setPosition(int position){
				this.position = position;
			}

			int position;
			TextView nameView;
			TextView dateView;
			TextView countView;
			ImageView icon;
			ImageView moreButton;
			LinearLayout fileNameLayout;
		}
	}
}
