package com.file.managerhd;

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
import java.util.Date;
import java.util.List;

public class MediaFileGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static int defaultMediaType = 1;

    GridView gridView;
    int mediaType;
    ListView listView;
    String viewType;
    SwipeRefreshLayout swipeRefreshLayout;

    ListAdapter listAdapter;
    GridAdapter gridAdapter;

    SharedPreferences preferences;
    private File storageDir = null;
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

    private boolean selectionMode;
    private ArrayList<Integer> selectedPositions;
    String fileFilter = null;

    private android.support.v7.app.ActionBar toolbarController;
    private List<MediaFolder> folders;
    long selectedId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragragment_image_grid, container, false);
        initViews(v);
        return v;
    }

    /**
     * Runs the reload synchronously on this thread, so the refresh indicator is switched on and
     * off around a blocking load.
     */
    @Override
    public void onRefresh() {
        this.swipeRefreshLayout.setRefreshing(true);
        loadMedia();
        this.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu2, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu2, inflater);
        menu2.clear();
        inflater.inflate(R.menu.fragment_media_file, menu2);

        this.menu = menu2;
        // Only one of the two view-switch items is visible at a time: the one for the layout not
        // currently shown.
        if (this.viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
            menu2.findItem(R.id.action_gridView).setVisible(false);
            menu2.findItem(R.id.action_listView).setVisible(true);
            return;
        }
        if (this.viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
            menu2.findItem(R.id.action_gridView).setVisible(true);
            menu2.findItem(R.id.action_listView).setVisible(false);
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

    void initViews(View v) {
        this.gridView = (GridView) v.findViewById(R.id.gridFiles);
        this.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.listView = (ListView) v.findViewById(R.id.listFiles);
        // These preferences are replaced a few lines below by the app-named preferences file,
        // which is the one all view and sort settings use.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        setHasOptionsMenu(true);
        this.selectedPositions = new ArrayList<>();


        this.toolbarController = ((MainActivity) getActivity()).getSupportActionBar();

        this.folders = new ArrayList<>();
        this.preferences = getActivity().getSharedPreferences(getString(R.string.app_name), 0);
        // View type defaults to grid. The stored value is compared with the two label strings, and
        // any other value leaves both views' visibility unchanged.
        this.viewType = this.preferences.getString("ViewType", getString(R.string.action_gridview));
        final String cat = getArguments() != null ? getArguments().getString("category") : "";
        if (getArguments() != null) {
            // SelMedia picks what gets loaded: 1 loads images, 2 loads videos, and any other value
            // leaves the folder list empty.
            this.mediaType = getArguments().getInt("SelMedia");
            // The adapters are created and the data loaded only when arguments were supplied;
            // without them the views start with no adapters.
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
            // The storage state string is wrapped as a File here, not a storage path.
            this.storageDir = new File(Environment.getExternalStorageState());
            loadMedia();
            this.toolbarController.setTitle(cat);
        }


        // The index taken from the click is used directly on folders, which holds because both
        // adapters list folders in the same order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                MainActivity.showInterstitialAdIfDue();
                Bundle mBundle = new Bundle();
                // The opened fragment receives the folder path, the category and the bucket id.
                mBundle.putString("homeDir", ((MediaFolder) folders.get(index)).getName());
                mBundle.putString("category", cat);
                mBundle.putLong("id", ((MediaFolder) folders.get(index)).getLastModified());
                MainFragment mainFragment = new MainFragment();
                mainFragment.setArguments(mBundle);
                ((MainActivity) getActivity()).showFragment(mainFragment, true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                MainActivity.showInterstitialAdIfDue();
                Bundle mBundle = new Bundle();
                mBundle.putString("homeDir", ((MediaFolder) folders.get(index)).getName());
                mBundle.putString("category", cat);
                mBundle.putLong("id", ((MediaFolder) folders.get(index)).getLastModified());
                MainFragment mainFragment = new MainFragment();
                mainFragment.setArguments(mBundle);
                ((MainActivity) getActivity()).showFragment(mainFragment, true);
            }
        });
    }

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
        // The saved sort type is matched against the radio button labels, so those labels have to
        // equal the sort string resources. If nothing matches, no button is checked.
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
                // The button is looked up by the checked id. If no radio button is checked, this
                // lookup gives nothing and reading its text fails.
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
     * Every order is built by sorting ascending and then reversing when the descending label
     * matches. Labels are matched case-insensitively against string resources. An unknown sort
     * type leaves the folders in query order, but it is still saved to preferences.
     */
    void sortItems(String sortType, String orderBy) {
        if (getString(R.string.sort_lastModify).equalsIgnoreCase(sortType)) {
            Collections.sort(this.folders, new Comparator<MediaFolder>() {
                public int compareByDate(MediaFolder lhs, MediaFolder rhs) {
                    File fileLHS = new File(lhs.getName());
                    // Timestamps come from the folder's last-modified time. A folder that no
                    // longer exists reads as 0 and so sorts first in ascending order.
                    double leftDate = (double) new Date(fileLHS.lastModified()).getTime();
                    File fileRHS = new File(rhs.getName());
                    return Double.compare(leftDate, (double) new Date(fileRHS.lastModified()).getTime());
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
                    // Only the last path segment is compared, ignoring case, so "/a/Camera" and
                    // "/b/camera" compare as equal.
                    return String.CASE_INSENSITIVE_ORDER.compare(new File(lhs.getName()).getName(), new File(rhs.getName()).getName());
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
                    // Both folder trees are walked on every comparison, so a sort of n folders
                    // scans the disk about n log n times.
                    return Double.compare((double) MediaFileGridFragment.this.folderSize(new File(lhs.getName())), (double) MediaFileGridFragment.this.folderSize(new File(rhs.getName())));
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
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("SortType", sortType);
        editor.putString("Order", orderBy);
        editor.commit();
        this.gridAdapter.notifyDataSetChanged();
        this.listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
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
                // The chosen layout is saved right away, so the next creation of this fragment
                // opens in the same view.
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
            case R.id.home:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The back stack is popped once for each entry counted before the loop.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                MainActivity.setBackArrowVisible(false);
                break;
        }
        return true;
    }


    public void refresh() {
        // Only the grid adapter is notified here; the list picks up changes through the notify
        // calls at the end of sortItems.
        loadMedia();
        this.gridAdapter.notifyDataSetChanged();
    }

    boolean containsId(List<MediaFolder> folder, long id) {
        for (MediaFolder ci : folder) {
            if (ci.getLastModified() == id) {
                return true;
            }
        }
        return false;
    }


    private void loadMedia() {
        if (MainActivity.requestStoragePermission(getActivity())) {
            String BUCKET_DISPLAY_NAME = "bucket_display_name";
            String BUCKET_ID = "bucket_id";
            String DATETAKEN = "datetaken";
            String DATA = "_data";
            Cursor cursorImages;
            String[] project = new String[]{BUCKET_ID, BUCKET_DISPLAY_NAME, DATETAKEN, DATA};
            this.folders.clear();
            if (this.mediaType == 1) {
                if (getActivity() == null || isDetached()) {
                    return;
                }
                // The selection closes the WHERE clause early so that one row is returned per bucket
                cursorImages = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");

                if (cursorImages.moveToFirst()) {
                    int bucketColumn = cursorImages.getColumnIndex(BUCKET_DISPLAY_NAME);
                    int dateColumn = cursorImages.getColumnIndex(DATETAKEN);
                    int dataCoulumn = cursorImages.getColumnIndex(DATA);
                    int idColumn = cursorImages.getColumnIndex(BUCKET_ID);
                    do {
                        String bucket = cursorImages.getString(bucketColumn);
                        String date = cursorImages.getString(dateColumn);
                        String data = cursorImages.getString(dataCoulumn);
                        // The bucket id is read as an int and then widened, so only its 32-bit
                        // value is kept.
                        long id = (long) cursorImages.getInt(idColumn);
                        if (bucket != null && bucket.length() > 0) {
                            File f = new File(data);
                            // The bucket id is written into the selection as a quoted literal
                            // rather than passed as a selection argument.
                            String selectorBucket = BUCKET_ID + " = \"" + id + "\"";
                            // This second query is used only for its row count, which becomes the
                            // number shown on the folder tile.
                            Cursor c = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectorBucket, null, "datetaken DESC");
                            // The folder path is the parent of the newest file in the bucket, and
                            // that file doubles as the thumbnail.
                            this.folders.add(new MediaFolder(f.getParent(), f.getAbsolutePath(), c.getCount(), id, bucket, "Image", date));
                            c.close();
                        }
                    } while (cursorImages.moveToNext());
                }
                cursorImages.close();
            }
            if (this.mediaType == 2) {
                // Same grouped query as the image branch, run against video media, so each video
                // bucket gives one row and buckets come newest first.
                cursorImages = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{BUCKET_ID, BUCKET_DISPLAY_NAME, DATETAKEN, DATA}, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
                if (cursorImages.moveToFirst()) {
                    int bucketColumn1 = cursorImages.getColumnIndex(BUCKET_DISPLAY_NAME);
                    int dateColumn1 = cursorImages.getColumnIndex(DATETAKEN);
                    int dataCoulumn1 = cursorImages.getColumnIndex(DATA);
                    int idColumn2 = cursorImages.getColumnIndex(BUCKET_ID);
                    do {
                        String bucket2 = cursorImages.getString(bucketColumn1);
                        String date2 = cursorImages.getString(dateColumn1);
                        String data2 = cursorImages.getString(dataCoulumn1);
                        long id2 = (long) cursorImages.getInt(idColumn2);
                        // A bucket id already in the list is skipped, so each bucket shows up at
                        // most once; buckets with a null or empty display name are left out.
                        if (!containsId(this.folders, id2) && bucket2 != null && bucket2.length() > 0) {
                            File f2 = new File(data2);
                            // Videos are counted by bucket id, so two video buckets with the same
                            // name each report their own count.
                            Cursor c2 = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, BUCKET_ID + " = ?", new String[]{String.valueOf(id2)}, "datetaken DESC");
                            this.folders.add(new MediaFolder(f2.getParent(), f2.getAbsolutePath(), c2.getCount(), id2, bucket2, "Video", date2));
                            c2.close();
                        }
                    } while (cursorImages.moveToNext());
                }
                cursorImages.close();
            }
            // After a reload the saved sort is reapplied, defaulting to last modified, descending.
            // This also notifies both adapters, so the grid and the list both show the new data.
            sortItems(this.preferences.getString("SortType", getString(R.string.sort_lastModify)), this.preferences.getString("Order", getString(R.string.sort_descending)));
        }
    }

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
         * Every item reports id 0, so item ids cannot tell folders apart.
         */
        public long getItemId(int id) {
            return 0;
        }

        public View getView(int position, View reusableView, ViewGroup parent) {
            GridHolder holder;
            // Holders are attached to recycled views, but the child views are still looked up
            // again on every bind.
            if (reusableView == null) {
                reusableView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.view_gallerygrid_item, parent, false);
                holder = new GridHolder();
                reusableView.setTag(holder);
            } else {
                holder = (GridHolder) reusableView.getTag();
            }
            holder.countView = (TextView) reusableView.findViewById(R.id.childCount);
            holder.nameView = (TextView) reusableView.findViewById(R.id.folderName);
            holder.imageView = (ImageView) reusableView.findViewById(R.id.image);
            File file = new File(((MediaFolder) MediaFileGridFragment.this.folders.get(position)).getName());
            holder.nameView.setText("" + file.getName());
            Glide.with(reusableView.getContext()).load("file:///" + ((MediaFolder) MediaFileGridFragment.this.folders.get(position)).getPath()).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.imageView);
            int count = ((MediaFolder) MediaFileGridFragment.this.folders.get(position)).getSize();
            holder.countView.setText("" + String.valueOf(count));
            // In selection mode a selected tile is dimmed to 45% opacity. Alpha is set on every
            // bind so that a recycled view never keeps a stale dim.
            if (selectionMode) {
                if (selectedPositions.contains(new Integer(position))) {
                    reusableView.setAlpha((float) 0.45);
                } else {
                    reusableView.setAlpha((float) 1);
                }
            } else {
                reusableView.setAlpha((float) 1);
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
                reusableView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.view_list_view_item, parent, false);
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

            holder.thumbnail.getLayoutParams();

            File file = new File(((MediaFolder) MediaFileGridFragment.this.folders.get(position)).getName());
            // The more-options button is always hidden in this list.
            holder.moreButton.setVisibility(View.GONE);

            holder.nameView.setText("" + file.getName());

            String url = "file:///" + ((MediaFolder) MediaFileGridFragment.this.folders.get(position)).getPath();

            Glide.with(reusableView.getContext()).load(url).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.thumbnail);

            holder.countView.setText("" + ((MediaFolder) MediaFileGridFragment.this.folders.get(position)).getSize());

            SimpleDateFormat s = new SimpleDateFormat("dd MMM yyyy");

            // dateTaken is parsed as epoch milliseconds and shown in the default time zone. For
            // example, "86400000" gives 02 Jan 1970 in UTC. A value that is not numeric throws
            // here.
            if (((MediaFolder) MediaFileGridFragment.this.folders.get(position)).getExtension() != null)
                holder.dateView.setText("" + s.format(Double.valueOf((double) Double.parseDouble(((MediaFolder) MediaFileGridFragment.this.folders.get(position)).getExtension()))));
            return reusableView;
        }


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
