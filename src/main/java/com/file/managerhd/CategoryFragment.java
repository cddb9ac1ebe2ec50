/*
 * Shows the home dashboard: one tile per file category with a count, plus used-space ring charts
 * for primary storage and, when one is found, a second storage volume. onCreateView inflates the
 * layout, and bindViews looks up every view, sends all tile clicks to onClick, then calls
 * refreshStorageStats. That method fills the counts from MediaStore queries, the package manager
 * and a Downloads listing, and draws the charts. The view fields are assigned in bindViews, so
 * refreshStorageStats must not run before the view exists. onClick opens a MainFragment or
 * MediaFileGridFragment through MainActivity.showFragment, passing the folder or category in the
 * arguments bundle.
 */
package com.file.managerhd;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Count labels written by refreshStorageStats; bindViews assigns all of them before its first
     * refresh.
     */
    TextView imagesCount, videosCount, musicCount, documentsCount;
    TextView userAppsCount, systemAppsCount;
    TextView compressedCount, recentCount;
    TextView downloadsCount, storageStats1, storageStats2;
    /**
     * Ring charts drawn by drawUsageChart; the external layout is hidden when no second volume is
     * found.
     */
    ImageView internalStorageChart, externalStorageChart;
    LinearLayout externalMemoryLayout;
    View rootView;

    String tag = "CategoryFragment";

    /**
     * Counts MediaStore rows for images, video or audio, picking the table by comparing category
     * case-insensitively with the category strings. A category that matches none leaves contentUri
     * null. Any exception from the query is printed and leaves the count at 0, and the cursor is
     * closed in finally either way.
     */
    private int countMediaItems(String category) {
        int count = 0;
        Cursor cursor = null;
        try {
            Uri contentUri = null;
            String orderBy = "";
            String[] projection = new String[]{};
            if (category.equalsIgnoreCase(getString(R.string.cat_image))) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID,
                };
                orderBy = MediaStore.Images.Media.DATE_TAKEN;
            } else if (category.equalsIgnoreCase(getString(R.string.cat_video))) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID,
                };
                orderBy = MediaStore.Video.Media.DATE_TAKEN;
            } else if (category.equalsIgnoreCase(getString(R.string.cat_music))) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                };
                orderBy = MediaStore.Audio.Media.TITLE_KEY;
            }
            cursor = getActivity().getContentResolver()
                    .query(contentUri, projection, null, null, orderBy + " DESC");
            cursor.moveToFirst();
            count += cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Returns true if the supplied ResolveInfo is for a system package.
     */
    private boolean isSystemApp(ResolveInfo info) {
        // FLAG_SYSTEM is one bit of the flags mask, so any non-zero AND means the bit is set.
        return ((info.activityInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Counts the launcher activities of either system apps or user apps.
     *
     * @param isSystemApp true to count system apps, false to count user apps
     * @return the number of matching launcher activities
     */
    private int countApps(boolean isSystemApp) {
        // Query all launcher activities.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Launcher activities are counted, not packages, so an app with two launcher entries
        // counts twice and an app with none is not counted.
        List<ResolveInfo> apps = getActivity().getPackageManager()
                .queryIntentActivities(mainIntent, 0);
        List<ResolveInfo> checkedApps = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            // Keeps entries whose system flag equals the requested kind, so countApps(true) and
            // countApps(false) split the same list with no overlap.
            if (isSystemApp == isSystemApp(apps.get(i))) {
                checkedApps.add(apps.get(i));
            }
        }

        return checkedApps.size();
    }

    /**
     * Counts the direct entries of the Downloads folder on primary storage, files and subfolders
     * alike, without descending into them. A missing or unreadable folder makes listFiles return
     * null, giving 0.
     */
    private int countDownloads() {
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        File downloadPath = new File(path);
        File[] downloadFiles = downloadPath.listFiles();
        int cnt = 0;
        if (downloadFiles != null) {
            cnt = Arrays.asList(downloadFiles).size();
        }
        return cnt;
    }

    /**
     * Counts MediaStore Files rows whose MIME type is one of seven document types, each looked up
     * from its extension by MimeTypeMap. The seven placeholders in the IN clause pair with the
     * seven arguments, so adding a type needs both changed.
     */
    private int countDocuments() {
        int cnt;
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID
        };
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN(?,?,?,?,?,?,?) ";
        String[] selectionArgs = new String[]{
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx")
        };
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null);
        cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Counts the most recently modified files. The LIMIT appended to the sort order caps the
     * result, so a device with 1000 files still reports 200.
     */
    private int countRecentFiles() {
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC Limit 200";
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        int cnt = cursor.getCount() ;
        cursor.close();
        return cnt;
    }

    /**
     * Same shape as countDocuments with two MIME types, for zip and rar; the two placeholders pair
     * with the two arguments.
     */
    private int countZipFiles() {
        int cnt = 0;
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID
        };
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN(?,?) ";
        String[] selectionArgs = new String[]{
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("rar")
        };
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null);
        cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Looks up every view by id, keeps the count labels and charts in fields, sets this fragment
     * as click listener on all eleven tiles, and then fills them once through refreshStorageStats.
     * The fields must be assigned before that call.
     */
    private void bindViews(View rootView) {

        LinearLayout imagesLayout, videosLayout, musicLayout, userAppLayout, systemAppLayout, compressedLayout, downloadLayout, documentLayout, recentLayout, internalLayout;
        imagesLayout = (LinearLayout) rootView.findViewById(R.id.images);
        videosLayout = (LinearLayout) rootView.findViewById(R.id.videos);
        musicLayout = (LinearLayout) rootView.findViewById(R.id.music);
        userAppLayout = (LinearLayout) rootView.findViewById(R.id.userApps);
        systemAppLayout = (LinearLayout) rootView.findViewById(R.id.systemApps);
        compressedLayout = (LinearLayout) rootView.findViewById(R.id.compressed);
        documentLayout = (LinearLayout) rootView.findViewById(R.id.documents);
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.downloads);
        recentLayout = (LinearLayout) rootView.findViewById(R.id.recent);

        imagesCount = (TextView) rootView.findViewById(R.id.imgCnt);
        videosCount = (TextView) rootView.findViewById(R.id.videoCnt);
        musicCount = (TextView) rootView.findViewById(R.id.musicCnt);
        userAppsCount = (TextView) rootView.findViewById(R.id.userAppsCnt);
        systemAppsCount = (TextView) rootView.findViewById(R.id.systemAppsCnt);
        compressedCount = (TextView) rootView.findViewById(R.id.compressedCnt);
        documentsCount = (TextView) rootView.findViewById(R.id.documentsCnt);
        downloadsCount = (TextView) rootView.findViewById(R.id.downloadsCnt);
        storageStats1 = (TextView) rootView.findViewById(R.id.storage1MemStats1);
        storageStats2 = (TextView) rootView.findViewById(R.id.storage1MemStats2);
        recentCount = (TextView) rootView.findViewById(R.id.recentCnt);
        internalStorageChart = (ImageView) rootView.findViewById(R.id.storage1);
        externalStorageChart = (ImageView) rootView.findViewById(R.id.storage2);
        internalLayout = (LinearLayout) rootView.findViewById(R.id.internalMemory);
        externalMemoryLayout = (LinearLayout) rootView.findViewById(R.id.externalMemory);

        imagesLayout.setOnClickListener(this);
        videosLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        userAppLayout.setOnClickListener(this);
        systemAppLayout.setOnClickListener(this);
        compressedLayout.setOnClickListener(this);
        documentLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        internalLayout.setOnClickListener(this);
        externalMemoryLayout.setOnClickListener(this);
        refreshStorageStats();
    }

    /**
     * Draws a 350-pixel square ring chart: a full circle in storageColor as the track, then an
     * accent-colored arc covering usedPerc of 360 degrees, with the percentage text in the middle.
     * Example: usedPerc 40 gives a 144-degree arc and the text 40%.
     */
    private void drawUsageChart(ImageView imageView, float usedPerc) {
        Bitmap bitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.storageColor));

        paint.setStrokeWidth(25);
        paint.setStyle(Paint.Style.STROKE);
        // Centre 175,175 with radius 150 and stroke 25 keeps the ring inside the bitmap, since 150
        // plus half of 25 is less than 175.
        canvas.drawCircle(175, 175, 150, paint);

        paint.setColor(Color.parseColor("#2aacb6"));
        paint.setStrokeWidth(25);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF();

        paint.setStyle(Paint.Style.STROKE);
        // This rectangle describes the same radius-150 circle as the track, so the arc lies
        // exactly on top of it.
        rectF.set(25, 25, 325, 325);
        float angle = 360 * usedPerc / 100f;
        // A start angle of 270 degrees is the top of the circle, and a positive sweep goes
        // clockwise.
        canvas.drawArc(rectF, 270f, angle, false, paint);
        paint.setStrokeWidth(4);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setColor(Color.parseColor("#2aacb6"));
        paint.setTextSize(50);
        // The pattern #.## keeps at most two decimals and drops trailing zeros, so 33.333 shows as
        // 33.33% and 50.0 as 50%.
        String text = new DecimalFormat("#.##").format(usedPerc) + "%";
        // Moving the baseline down by a third of the text size (50 / 3, about 16.7) centres the
        // text roughly on 175.
        canvas.drawText(text, 175, 175 + (paint.getTextSize() / 3), paint);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With attachToRoot false, the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_category_list, container, false);

        // bindViews also runs the first refresh, so every count is queried on the main thread
        // while the view is created.
        bindViews(rootView);

        return rootView;
    }

    /**
     * Does nothing unless MainActivity.requestStoragePermission returns true, and then the labels
     * keep their layout text. Otherwise it runs every count, looks for a second storage volume and
     * draws both charts.
     */
    public void refreshStorageStats() {
        if (MainActivity.requestStoragePermission(getActivity())) {
            imagesCount.setText("" + countMediaItems(getString(R.string.cat_image)));
            videosCount.setText("" + countMediaItems(getString(R.string.cat_video)));
            musicCount.setText("" + countMediaItems(getString(R.string.cat_music)));
            userAppsCount.setText("" + countApps(false));
            systemAppsCount.setText("" + countApps(true));
            downloadsCount.setText("" + countDownloads());
            documentsCount.setText("" + countDocuments());
            compressedCount.setText("" + countZipFiles());
            recentCount.setText("" + countRecentFiles());

            // getExternalFilesDirs returns one app folder per storage volume, primary first; an
            // entry can be null for a volume that is not mounted.
            File[] dirs = ContextCompat.getExternalFilesDirs(getContext().getApplicationContext(), null);
            String externalStorageRoot = String.valueOf(Environment.getExternalStorageDirectory());
            String externalDirectory = "";
            // Only lists of exactly two or three entries pick a volume: the second entry with two,
            // the third with three. Longer lists leave externalDirectory empty.
            if (dirs != null && dirs.length > 1) {
                if (dirs.length == 2 && dirs[1] != null) {
                    String extDir = dirs[1].getAbsolutePath();
                    // The volume root is the part before /Android; for example,
                    // /storage/card/Android/data/pkg/files becomes /storage/card.
                    externalDirectory = extDir.substring(0, extDir.indexOf("/Android"));
                }
                if (dirs.length == 3 && dirs[2] != null) {
                    String extDir = dirs[2].getAbsolutePath();
                    externalDirectory = extDir.substring(0, extDir.indexOf("/Android"));
                }
            }

            DecimalFormat formatter = new DecimalFormat("#.##");
            double total;
            double free;
            double used;
            float usedPercentage;
            // An empty externalDirectory means no second volume was found, so the external tile is
            // hidden instead.
            if (!"".equalsIgnoreCase(externalDirectory)) {
                File externalRoot = new File(externalDirectory);
                // bytes per GB
                total = externalRoot.getTotalSpace() / 1073741824.0;
                free = externalRoot.getFreeSpace() / 1073741824.0;
                used = total - free;
                String stats2 = " Total:" + formatter.format(total) + "GB\n" +
                        " Free:" + formatter.format(free) + "GB\n" +
                        "Used:" + formatter.format(used) + "GB";
                storageStats2.setText(stats2);
                // Example: 64 GB total and 16 GB free give 48 GB used and a 75 percent chart.
                usedPercentage = (float) (used / total) * 100f;
                drawUsageChart(externalStorageChart, usedPercentage);
            } else {
                externalMemoryLayout.setVisibility(View.GONE);
            }

            // The internal chart uses the primary shared-storage root from Environment, not the
            // app's own data partition.
            File internalRoot = new File(externalStorageRoot);
            total = internalRoot.getTotalSpace() / 1073741824.0;
            free = internalRoot.getFreeSpace() / 1073741824.0;
            used = total - free;
            String stats1 = "Total:" + formatter.format(total) + "GB\n" +
                    " Free:" + formatter.format(free) + "GB\n" +
                    "Used:" + formatter.format(used) + "GB";
            storageStats1.setText(stats1);
            usedPercentage = (float) (used / total) * 100f;
            drawUsageChart(internalStorageChart, usedPercentage);
        }
    }

    /**
     * Acts only after the permission check passes. Each tile builds its arguments bundle and hands
     * a new fragment to MainActivity.showFragment with true as its second argument; ids not listed
     * fall through the switch and do nothing.
     */
    @Override
    public void onClick(View view) {
        if (MainActivity.requestStoragePermission(getActivity())) {
            Fragment fragment;
            int id = view.getId();
            Bundle bundle = new Bundle();
            String extDir;
            switch (id) {
                case R.id.internalMemory:
                    // homeDir carries the folder that the MainFragment opens.
                    bundle.putString("homeDir", MainActivity.getExternalStorageRoot().getAbsolutePath());
                    MainFragment mainFragment = new MainFragment();
                    mainFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(mainFragment, true);
                    break;
                case R.id.externalMemory:
                    // Repeats the volume search from refreshStorageStats; when that search finds
                    // nothing, the tile is already hidden there.
                    String externalDirectory = "";
                    File[] dirs = ContextCompat.getExternalFilesDirs(getContext().getApplicationContext(), null);
                    if (dirs != null && dirs.length > 1) {

                        if (dirs.length == 2 && dirs[1] != null) {
                            extDir = dirs[1].getAbsolutePath();
                            externalDirectory = extDir.substring(0, extDir.indexOf("/Android"));
                        }
                        if (dirs.length == 3 && dirs[2] != null) {
                            extDir = dirs[2].getAbsolutePath();
                            externalDirectory = extDir.substring(0, extDir.indexOf("/Android"));
                        }
                    }
                    File externalRoot = new File(externalDirectory);

                    bundle.putString("homeDir", externalRoot.getAbsolutePath());
                    MainFragment externalFragment = new MainFragment();
                    externalFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(externalFragment, true);
                    break;
                case R.id.images:
                    fragment = new MediaFileGridFragment();
                    // Images pass SelMedia 1 and videos pass 2, with category naming the grid.
                    bundle.putInt("SelMedia", 1);
                    bundle.putString("category", "Images");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(fragment, true);
                    break;
                case R.id.videos:
                    fragment = new MediaFileGridFragment();
                    bundle.putInt("SelMedia", 2);
                    bundle.putString("category", "Video");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(fragment, true);
                    break;
                case R.id.music:
                    fragment = new MainFragment();
                    // Category tiles pass an empty homeDir and name the listing through the
                    // category string instead.
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "Audio");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(fragment, true);
                    break;
                case R.id.userApps:
                    fragment = new MainFragment();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "User Apps");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(fragment, true);
                    break;
                case R.id.systemApps:
                    fragment = new MainFragment();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "System Apps");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(fragment, true);
                    break;
                case R.id.compressed:
                    fragment = new MainFragment();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "Compressed");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(fragment, true);
                    break;

                case R.id.documents:
                    fragment = new MainFragment();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "Documents");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(fragment, true);
                    break;
                case R.id.downloads:
                    String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
                    File downloadPath = new File(path);
                    // Downloads uses a fresh bundle holding only homeDir, so it opens as a plain
                    // folder under primary storage.
                    Bundle downloadBundle = new Bundle();
                    downloadBundle.putString("homeDir", downloadPath.getAbsolutePath());
                    MainFragment downloadFragment = new MainFragment();
                    downloadFragment.setArguments(downloadBundle);
                    ((MainActivity) getActivity()).showFragment(downloadFragment, true);
                    break;
                case R.id.recent:
                    fragment = new MainFragment();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "Recent");
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(fragment, true);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Resets the action-bar title to the app name and hides the back arrow each time this
        // dashboard resumes.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        MainActivity.setBackArrowVisible(false);
    }
}
