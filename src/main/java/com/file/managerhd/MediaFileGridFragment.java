/*
 * Shows the device's image or video folders from the media store as a grid or a list and opens a
 * folder's contents when one is tapped. The fragment arguments choose the media type and title,
 * and a stored preference picks grid or list. initViews wires the views and calls loadMedia, which
 * rebuilds the shared folders list from media store queries and then sorts it by the saved sort
 * type and order. Both adapters read that same list, so any change to it must be followed by
 * notifyDataSetChanged on each. The options menu and the sort dialog write the view type and sort
 * choice back to preferences so they persist.
 */
package com.file.managerhd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Both adapters and both click listeners index into folders by position, so the list order after
 * sortItems is also the on-screen and tap order.
 */
public class MediaFileGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static int defaultMediaType = 1;

    GridView gridView;
    /**
     * Read from the "SelMedia" argument: 1 loads image buckets and 2 loads video buckets. Any
     * other value leaves folders empty.
     */
    int mediaType;
    ListView listView;
    /**
     * Holds the string resource text for either grid or list view. onCreateOptionsMenu and
     * initViews compare it case-insensitively against those resources.
     */
    String viewType;
    SwipeRefreshLayout swipeRefreshLayout;

    ListAdapter listAdapter;
    GridAdapter gridAdapter;

    SharedPreferences preferences;
    private File storageDir = null;
    /**
     * Not read or written by any method shown here.
     */
    private long lastRefreshTime = 0;

    private final String homePageTag = "HomePage";
    private final String imageListTag = "ImageList";
    private final String imageListToCreateAlbumTag = "ImageListToCreateAlbum";
    private final String videoTag = "Video";
    private final String imageTag = "Image";

    String pendingCategory = "";

    private Menu menu;

    String fragmentTag = "MediaFileGridFragment";

    private final String[] mediaExtensions = {".jpg", ".png", ".gif", ".jpeg", ".mp4", ".3gp"};

    /**
     * Only affects rendering: while true, getView dims the rows whose positions are in
     * selectedPositions.
     */
    private boolean selectionMode;
    private ArrayList<Integer> selectedPositions;
    String fileFilter = null;

    private android.support.v7.app.ActionBar toolbarController;
    /**
     * Rebuilt on every loadMedia call and reordered in place by sortItems. It is created in
     * initViews, so initViews must run before either adapter or any click is used.
     */
    private List<MediaFolder> folders;
    long selectedId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragragment_image_grid, container, false);
        // initViews needs the inflated view and also starts the first load, so the grid is filled
        // before the view is returned.
        initViews(v);
        return v;
    }

    @Override
    public void onRefresh() {
        // loadMedia runs synchronously on this thread, so the spinner is cleared as soon as the
        // reload and sort have finished.
        this.swipeRefreshLayout.setRefreshing(true);
        loadMedia();
        this.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu first keeps the items of earlier fragments or inflations from piling
        // up.
        menu.clear();
        inflater.inflate(R.menu.fragment_media_file, menu);

        // Kept so onOptionsItemSelected can flip the grid and list items later without another
        // inflation.
        this.menu = menu;
        // Only the option to switch to the mode that is not current is shown. For example, in grid
        // mode only the list view item stays visible.
        if (this.viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
            menu.findItem(R.id.action_gridView).setVisible(false);
            menu.findItem(R.id.action_listView).setVisible(true);
            return;
        }
        if (this.viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
            menu.findItem(R.id.action_gridView).setVisible(true);
            menu.findItem(R.id.action_listView).setVisible(false);
        }
    }

    /**
     * Sums file sizes recursively. A folder that cannot be listed, such as one deleted since the
     * grid loaded, counts as 0. Example: files of 100 and 250 bytes plus a subfolder holding 50
     * bytes give 400.
     */
    long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isFile()) {
                length += file.length();
            } else {
                length += folderSize(file);
            }
        }
        return length;
    }

    /**
     * Order matters here: preferences and viewType must be set before the adapters are created and
     * loadMedia runs, because loadMedia reads the sort preferences. Without arguments, no adapter
     * is set and nothing loads.
     */
    void initViews(View v) {
        this.gridView = (GridView) v.findViewById(R.id.gridFiles);
        this.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.listView = (ListView) v.findViewById(R.id.listFiles);
        // This value is replaced a few lines below by the app-named private preferences. Those are
        // the ones every later read and write uses.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        setHasOptionsMenu(true);
        this.selectedPositions = new ArrayList<>();


        // Assumes the host is MainActivity; any other activity fails this cast.
        this.toolbarController = ((MainActivity) getActivity()).getSupportActionBar();

        this.folders = new ArrayList<>();
        this.preferences = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        this.viewType = this.preferences.getString("ViewType", getString(R.string.action_gridview));
        // The category becomes the toolbar title and is passed on to each opened folder. With no
        // arguments it is an empty string.
        final String cat = getArguments() != null ? getArguments().getString("category") : "";
        if (getArguments() != null) {
            this.mediaType = getArguments().getInt("SelMedia");
            // Only the grid is given a column count (2). The list view always shows one row per
            // folder.
            this.gridView.setNumColumns(2);
            if (this.viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
                this.listView.setVisibility(View.GONE);
                this.gridView.setVisibility(View.VISIBLE);
            } else if (this.viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
                this.listView.setVisibility(View.VISIBLE);
                this.gridView.setVisibility(View.GONE);
            }
            this.gridAdapter = new GridAdapter();
            this.gridView.setAdapter(this.gridAdapter);
            this.listAdapter = new ListAdapter();
            this.listView.setAdapter(this.listAdapter);
            this.storageDir = new File(Environment.getExternalStorageState());
            // The first load happens here, during view creation, and runs the saved sort before
            // the title is set.
            loadMedia();
            this.toolbarController.setTitle(cat);
        }


        // Each tap passes the folder path, the category and the bucket id of the tapped position
        // to a new MainFragment. The index is valid only while folders still matches what the grid
        // last drew.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                MainActivity.showInterstitialAdIfDue();
                Bundle mBundle = new Bundle();
                mBundle.putString("homeDir", folders.get(index).getFolderPath());
                mBundle.putString("category", cat);
                mBundle.putLong("id", folders.get(index).getBucketId());
                MainFragment mainFragment = new MainFragment();
                mainFragment.setArguments(mBundle);
                ((MainActivity) getActivity()).showFragment(mainFragment, true);
            }
        });
        // Does the same thing as the grid listener, so tapping a list row and tapping a grid cell
        // open the same screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                MainActivity.showInterstitialAdIfDue();
                Bundle mBundle = new Bundle();
                mBundle.putString("homeDir", folders.get(index).getFolderPath());
                mBundle.putString("category", cat);
                mBundle.putLong("id", folders.get(index).getBucketId());
                MainFragment mainFragment = new MainFragment();
                mainFragment.setArguments(mBundle);
                ((MainActivity) getActivity()).showFragment(mainFragment, true);
            }
        });
    }

    /**
     * Builds a dialog in which a radio group picks the sort key and two buttons apply it
     * descending or ascending. The checked radio's text and the pressed button's text go straight
     * to sortItems, so those texts must match the sort string resources for the sort to take
     * effect.
     */
    void showSortDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getResources().getString(R.string.action_sort));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_media_sort, null);
        dialog.setView(dialogLayout);
        final Button descendingButton = (Button) dialogLayout.findViewById(R.id.descending);
        final Button ascendingButton = (Button) dialogLayout.findViewById(R.id.ascending);
        final RadioGroup sortGroup = (RadioGroup) dialogLayout.findViewById(R.id.rdgSort);
        RadioButton nameButton = (RadioButton) dialogLayout.findViewById(R.id.rdbName);
        RadioButton lastModifiedButton = (RadioButton) dialogLayout.findViewById(R.id.rdbLastModified);
        RadioButton sizeButton = (RadioButton) dialogLayout.findViewById(R.id.rdbSize);
        // The saved sort type, or last modified if none is saved, decides which radio starts
        // checked. It is matched against each radio's label text, ignoring case.
        String sortValue = this.preferences.getString("SortType", getString(R.string.sort_lastModify));
        if (sortValue.equalsIgnoreCase(nameButton.getText().toString())) {
            nameButton.setChecked(true);
        } else if (sortValue.equalsIgnoreCase(lastModifiedButton.getText().toString())) {
            lastModifiedButton.setChecked(true);
        } else if (sortValue.equalsIgnoreCase(sizeButton.getText().toString())) {
            sizeButton.setChecked(true);
        }
        descendingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The radio view is looked up through the dialog using the checked id from the
                // group, and its label becomes the sort type.
                RadioButton rb = (RadioButton) dialog.findViewById(sortGroup.getCheckedRadioButtonId());
                MediaFileGridFragment.this.sortItems(rb.getText().toString(), descendingButton.getText().toString());
                dialog.dismiss();
            }
        });
        ascendingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RadioButton rb = (RadioButton) dialog.findViewById(sortGroup.getCheckedRadioButtonId());
                MediaFileGridFragment.this.sortItems(rb.getText().toString(), ascendingButton.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Sorts folders in ascending order by the chosen key and then reverses the list for
     * descending. For example, names "b", "A", "c" sorted descending become c, b, A. An unknown
     * sort type leaves the order unchanged, but it is still saved and the adapters are still
     * notified.
     */
    void sortItems(String sortType, String orderBy) {
        if (getString(R.string.sort_lastModify).equalsIgnoreCase(sortType)) {
            Collections.sort(this.folders, new Comparator<MediaFolder>() {
                public int compareByDate(MediaFolder lhs, MediaFolder rhs) {
                    File fileLHS = new File(lhs.getFolderPath());
                    long leftDate = fileLHS.lastModified();
                    File fileRHS = new File(rhs.getFolderPath());
                    // The long timestamps are widened to double for the comparison.
                    // File.lastModified returns 0 for a missing folder, so such a folder sorts
                    // first in ascending order.
                    return Double.compare(leftDate, fileRHS.lastModified());
                }

                @Override
                public int compare(MediaFolder lhs, MediaFolder rhs) {
                    return compareByDate(lhs, rhs);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(orderBy)) {
                Collections.reverse(this.folders);
            }
        } else if (getString(R.string.sort_name).equalsIgnoreCase(sortType)) {
            Collections.sort(this.folders, new Comparator<MediaFolder>() {
                public int compareByName(MediaFolder lhs, MediaFolder rhs) {
                    // Only the last path segment is compared, ignoring case, so the full path
                    // plays no part in name order.
                    return String.CASE_INSENSITIVE_ORDER.compare(new File(lhs.getFolderPath()).getName(), new File(rhs.getFolderPath()).getName());
                }

                @Override
                public int compare(MediaFolder lhs, MediaFolder rhs) {
                    return compareByName(lhs, rhs);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(orderBy)) {
                Collections.reverse(this.folders);
            }
        } else if (getString(R.string.sort_size).equalsIgnoreCase(sortType)) {
            Collections.sort(this.folders, new Comparator<MediaFolder>() {
                public int compareBySize(MediaFolder lhs, MediaFolder rhs) {
                    // Every comparison walks both folder trees again through folderSize, so
                    // sorting by size reads the file system many times per sort.
                    return Double.compare(MediaFileGridFragment.this.folderSize(new File(lhs.getFolderPath())), MediaFileGridFragment.this.folderSize(new File(rhs.getFolderPath())));
                }

                @Override
                public int compare(MediaFolder lhs, MediaFolder rhs) {
                    return compareBySize(lhs, rhs);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(orderBy)) {
                Collections.reverse(this.folders);
            }
        }
        // The choice is saved even when the sort type matched no branch. loadMedia reapplies these
        // values on every load.
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("SortType", sortType);
        editor.putString("Order", orderBy);
        editor.commit();
        // Both adapters are notified because either view may be the visible one and both read the
        // same list.
        this.gridAdapter.notifyDataSetChanged();
        this.listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The editor is created for every item, but only the grid and list cases write through it.
        SharedPreferences.Editor editor = this.preferences.edit();
        switch (id) {
            case R.id.action_refresh:
                refresh();
                break;
            case R.id.action_gridView:
                this.menu.findItem(R.id.action_listView).setVisible(true);
                this.menu.findItem(R.id.action_gridView).setVisible(false);
                this.listView.setVisibility(View.GONE);
                this.gridView.setVisibility(View.VISIBLE);
                // commit writes synchronously, so the view type is stored before the next
                // initViews reads it.
                editor.putString("ViewType", getString(R.string.action_gridview)).commit();
                break;
            case R.id.action_listView:
                this.menu.findItem(R.id.action_listView).setVisible(false);
                this.menu.findItem(R.id.action_gridView).setVisible(true);
                this.listView.setVisibility(View.VISIBLE);
                this.gridView.setVisibility(View.GONE);
                editor.putString("ViewType", getString(R.string.action_listview)).commit();
                break;
            case R.id.sort:
                showSortDialog();
                break;
            // popBackStack is queued rather than run at once, so the entry count stays fixed
            // during the loop and one pop is queued per back stack entry.
            case R.id.home:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                MainActivity.setBackArrowVisible(false);
                break;
        }
        // Returns true for every item, including ones no case handles, so the event is treated as
        // consumed here.
        return true;
    }


    public void refresh() {
        loadMedia();
        // loadMedia already notifies both adapters through sortItems, so this extra call only
        // repeats that for the grid.
        this.gridAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true if any folder in the list has the given bucket id. It is a linear scan, and an
     * empty list gives false.
     */
    boolean containsId(List<MediaFolder> folder, long id) {
        for (MediaFolder ci : folder) {
            if (ci.getBucketId() == id) {
                return true;
            }
        }
        return false;
    }


    private void loadMedia() {
        // Nothing is loaded, and the list is not even cleared, unless storage permission is
        // already granted. requestStoragePermission in MainActivity decides that.
        if (MainActivity.requestStoragePermission(getActivity())) {
            String BUCKET_DISPLAY_NAME = "bucket_display_name";
            String BUCKET_ID = "bucket_id";
            String DATETAKEN = "datetaken";
            String DATA = "_data";
            Cursor bucketCursor;
            String[] projection = new String[]{BUCKET_ID, BUCKET_DISPLAY_NAME, DATETAKEN, DATA};
            // The list is cleared before either query, so a reload replaces the folders instead of
            // adding to them.
            this.folders.clear();
            if (this.mediaType == 1) {
                // This guard applies only to the image branch. The video branch uses getActivity
                // without checking it.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                // The selection closes the WHERE clause early so that one row is returned per bucket
                bucketCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");

                // Each row stands for one bucket. Its _data path gives the parent folder and the
                // thumbnail path, and datetaken gives the shown date.
                if (bucketCursor.moveToFirst()) {
                    int bucketColumn = bucketCursor.getColumnIndex(BUCKET_DISPLAY_NAME);
                    int dateColumn = bucketCursor.getColumnIndex(DATETAKEN);
                    int dataColumn = bucketCursor.getColumnIndex(DATA);
                    int idColumn = bucketCursor.getColumnIndex(BUCKET_ID);
                    do {
                        String bucket = bucketCursor.getString(bucketColumn);
                        String date = bucketCursor.getString(dateColumn);
                        String data = bucketCursor.getString(dataColumn);
                        // The bucket id is read with getInt and then stored in a long.
                        long id = bucketCursor.getInt(idColumn);
                        // Buckets with a null or empty display name are skipped, so they never
                        // appear as folders.
                        if (bucket != null && bucket.length() > 0) {
                            File f = new File(data);
                            String selectorBucket = BUCKET_ID + " = \"" + id + "\"";
                            // A second query per bucket counts its images. For example, a bucket
                            // whose rows match this selection five times shows a count of 5.
                            Cursor c = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectorBucket, null, "datetaken DESC");
                            this.folders.add(new MediaFolder(f.getParent(), f.getAbsolutePath(), c.getCount(), id, bucket, "Image", date));
                            c.close();
                        }
                    } while (bucketCursor.moveToNext());
                }
                bucketCursor.close();
            }
            if (this.mediaType == 2) {
                bucketCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{BUCKET_ID, BUCKET_DISPLAY_NAME, DATETAKEN, DATA}, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
                if (bucketCursor.moveToFirst()) {
                    int bucketColumn = bucketCursor.getColumnIndex(BUCKET_DISPLAY_NAME);
                    int dateColumn = bucketCursor.getColumnIndex(DATETAKEN);
                    int dataColumn = bucketCursor.getColumnIndex(DATA);
                    int idColumn = bucketCursor.getColumnIndex(BUCKET_ID);
                    do {
                        String bucket = bucketCursor.getString(bucketColumn);
                        String date = bucketCursor.getString(dateColumn);
                        String data = bucketCursor.getString(dataColumn);
                        long id = bucketCursor.getInt(idColumn);
                        // containsId skips any bucket id that is already in the list, so each
                        // video bucket id appears only once.
                        if (!containsId(this.folders, id) && bucket != null && bucket.length() > 0) {
                            File f = new File(data);
                            // Videos are counted by bucket id, so two video buckets with the same
                            // name each report their own count.
                            Cursor c = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, BUCKET_ID + " = ?", new String[]{String.valueOf(id)}, "datetaken DESC");
                            this.folders.add(new MediaFolder(f.getParent(), f.getAbsolutePath(), c.getCount(), id, bucket, "Video", date));
                            c.close();
                        }
                    } while (bucketCursor.moveToNext());
                }
                bucketCursor.close();
            }
            // Reapplies the saved sort, or last modified descending by default. This step also
            // notifies both adapters, so the views redraw after every load.
            sortItems(this.preferences.getString("SortType", getString(R.string.sort_lastModify)), this.preferences.getString("Order", getString(R.string.sort_descending)));
        }
    }

    /**
     * Draws each folder as a grid cell with a thumbnail, a name and an item count, all read from
     * the shared folders list.
     */
    class GridAdapter extends BaseAdapter {
        GridAdapter() {
        }

        public int getCount() {
            return MediaFileGridFragment.this.folders.size();
        }

        public Object getItem(int item) {
            return MediaFileGridFragment.this.folders.get(item);
        }

        /**
         * Every row reports id 0, so the click listeners use the position rather than the id to
         * find the folder.
         */
        public long getItemId(int id) {
            return 0;
        }

        /**
         * A holder is created only for newly inflated cells and reused through the view tag. Its
         * fields are looked up again on every call anyway.
         */
        public View getView(int position, View reusableView, ViewGroup parent) {
            GridHolder holder;
            if (reusableView == null) {
                reusableView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_gallerygrid_item, parent, false);
                holder = new GridHolder();
                reusableView.setTag(holder);
            } else {
                holder = (GridHolder) reusableView.getTag();
            }
            holder.countView = (TextView) reusableView.findViewById(R.id.childCount);
            holder.nameView = (TextView) reusableView.findViewById(R.id.folderName);
            holder.imageView = (ImageView) reusableView.findViewById(R.id.image);
            File file = new File(folders.get(position).getFolderPath());
            holder.nameView.setText("" + file.getName());
            // The thumbnail path is turned into a file URI for Glide. The transparent placeholder
            // shows while a recycled cell loads its new image.
            Glide.with(reusableView.getContext()).load("file:///" + folders.get(position).getThumbnailPath()).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.imageView);
            int count = folders.get(position).getCount();
            holder.countView.setText("" + String.valueOf(count));
            // Alpha is reset to 1 in every non-selected case, so a recycled cell that was dimmed
            // does not stay dimmed for another position.
            if (selectionMode) {
                if (selectedPositions.contains(new Integer(position))) {
                    reusableView.setAlpha(0.45f);
                } else {
                    reusableView.setAlpha(1f);
                }
            } else {
                reusableView.setAlpha(1f);
            }
            return reusableView;
        }


        class GridHolder {
            TextView nameView;
            TextView countView;
            ImageView imageView;

            GridHolder() {
            }
        }
    }

    /**
     * Draws each folder as a list row with a thumbnail, a name, an item count and the date taken,
     * from the same list the grid uses.
     */
    class ListAdapter extends BaseAdapter {
        ListAdapter() {
        }

        public int getCount() {
            return MediaFileGridFragment.this.folders.size();
        }

        public Object getItem(int item) {
            return MediaFileGridFragment.this.folders.get(item);
        }

        public long getItemId(int id) {
            return 0;
        }

        public View getView(int position, View reusableView, ViewGroup parent) {
            ListHolder holder;
            if (reusableView == null) {
                reusableView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_view_item, parent, false);
                holder = new ListHolder();
                reusableView.setTag(holder);
            } else {
                holder = (ListHolder) reusableView.getTag();
            }
            holder.thumbnail = (ImageView) reusableView.findViewById(R.id.folderImage);
            holder.countView = (TextView) reusableView.findViewById(R.id.noOfChildFile);
            holder.nameView = (TextView) reusableView.findViewById(R.id.folderName);
            holder.moreButton = (ImageView) reusableView.findViewById(R.id.moreOption);
            holder.dateView = (TextView) reusableView.findViewById(R.id.folderCreationDate);

            File file = new File(folders.get(position).getFolderPath());
            // The row layout's more-options button is always hidden in this screen.
            holder.moreButton.setVisibility(View.GONE);

            holder.nameView.setText("" + file.getName());

            String url = "file:///" + folders.get(position).getThumbnailPath();

            Glide.with(reusableView.getContext()).load(url).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.thumbnail);

            holder.countView.setText("" + folders.get(position).getCount());

            // The pattern gives dates such as "05 Mar 2021". The date taken is parsed as a number
            // and formatted as milliseconds since the epoch.
            SimpleDateFormat s = new SimpleDateFormat("dd MMM yyyy");

            // When the date taken is null, the date text is not set, so a recycled row keeps
            // whatever date it showed before.
            if (folders.get(position).getDateTaken() != null)
                holder.dateView.setText("" + s.format(Double.parseDouble(folders.get(position).getDateTaken())));
            return reusableView;
        }


        /**
         * Caches the five row views. Its fields are reassigned in getView on every bind.
         */
        class ListHolder {
            TextView nameView;
            TextView countView;
            ImageView thumbnail;
            ImageView moreButton;
            TextView dateView;

            ListHolder() {
            }
        }
    }
}
