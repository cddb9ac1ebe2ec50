/*
 * Displays one image file full screen with Glide and offers menu actions on it. onCreateView reads
 * the path and sets the file field that every later action uses, so the menu and dialogs rely on
 * the view having been created with arguments. Share, set as, open with and edit hand a file URI
 * to other apps through intents. Delete asks for confirmation and then pops back, copy and move
 * record the path in the shared FileSelection and pop back, and properties shows a details dialog.
 */
package com.file.managerhd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Shows the single image whose path arrives under "filePath" and runs every menu action on that
 * one file. file stays null when getArguments() returns null.
 */
public class FullscreenImageFragment extends Fragment {

    File file;

    public FullscreenImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fullscreenContentView = inflater.inflate(
                R.layout.fragment_fullscreen_image, container, false);
        ImageView imageView = (ImageView) fullscreenContentView.findViewById(R.id.pageImage);
        // Without this, onCreateOptionsMenu is not called and the fragment's own menu never
        // replaces the current one.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            file = new File(getArguments().getString("filePath"));
            String path = "file:///" + file.getPath();
            // The placeholder shows while Glide loads, and crossFade blends the image in once it
            // is decoded.
            Glide.with(fullscreenContentView.getContext()).load(path).placeholder(R.drawable.bgtransparent).crossFade().into(imageView);

        }
        return fullscreenContentView;
    }

    void showProperties() {
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is created from the builder first and configured afterwards, so title and
        // view are set on the AlertDialog itself rather than on the builder.
        dialog = builder.create();
        dialog.setTitle(getResources().getString(R.string.properties));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_properties, null);
        dialog.setView(dialogView);
        TextView name = (TextView) dialogView.findViewById(R.id.name);
        TextView location = (TextView) dialogView.findViewById(R.id.location);
        TextView size = (TextView) dialogView.findViewById(R.id.size);
        TextView date = (TextView) dialogView.findViewById(R.id.date);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        Button copy = (Button) dialogView.findViewById(R.id.copyPath);
        name.setText(Html.fromHtml("<b>" + getString(R.string.name) + "</b> " + file.getName()));
        // Location shows the parent folder's absolute path, so a file in /sdcard/Pictures shows
        // /sdcard/Pictures.
        location.setText(Html.fromHtml("  " + file.getParentFile().getAbsolutePath()));
        // Folders show the number of entries returned by list(); plain files show a scaled byte
        // size.
        if (file.isDirectory()) {
            String files = "";
            files += file.list().length;
            size.setText(Html.fromHtml("<b>" + getString(R.string.FolderSize) + "</b> " + files + " " + getString(R.string.FolderSizeEnd)));
        } else if (file.isFile()) {
            DecimalFormat df = new DecimalFormat("#.##");
            String fileLength = "";
            long l = file.length();
            // This raw byte count, with no unit, is what remains when none of the branches below
            // matches, which happens only from 1024 GB upward.
            fileLength += l;
            // The chosen unit is the largest one whose integer quotient stays below 1024, printed
            // with up to two decimals. For example, 1,572,864 bytes gives 1536 KB, which is not
            // below 1024, then 1.5 MB, which is, so the text is 1.5 MB.
            if (l < 1024)
                fileLength = l + " B";
            else if (l / 1024 < 1024) {
                fileLength = df.format(l / 1024.0) + " KB";
            } else if (l / 1024 / 1024 < 1024)
                fileLength = df.format(l / 1024.0 / 1024.0) + " MB";
            else if (l / 1024 / 1024 / 1024 < 1024)
                fileLength = df.format(l / 1024.0 / 1024.0 / 1024.0) + " GB";
            size.setText(Html.fromHtml("<b>" + getString(R.string.FolderSize) + "</b> " + fileLength));
        }
        // hh gives a 12-hour hour from 01 to 12, and the | is printed literally between the date
        // and the time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy|hh:mm");
        date.setText(Html.fromHtml("<b>" + getString(R.string.date) + "</b> " + sdf.format(file.lastModified())));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Copy path puts the absolute path on the clipboard as plain text and leaves the dialog
        // open.
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("File Path", file.getAbsolutePath());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.copy_msg), Toast.LENGTH_LONG).show();
            }
        });

        dialog.show();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or other fragments, so only this
        // fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.fragment_fullscreen_image, menu);
    }

    void showDeleteDialog(final ArrayList<File> files) {

        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialog = builder.create();
        dialog.setMessage(getResources().getString(R.string.delete_msg));
        // requestFeature must run before the dialog's content is set up, which is why it comes
        // right after create() and before show().
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Deletion runs here on the main thread, unlike DeleteFilesTask. On
                    // IOException the trace is logged and the back-stack pop is skipped, but the
                    // dialog is still dismissed.
                    FileUtils.deleteAll(files, getActivity());
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Only the delete case passes this list on; copy and move write the path into
        // FileSelection directly.
        ArrayList<File> files = new ArrayList<>();
        switch (id) {
            case R.id.nav_share:
                // ACTION_SEND_MULTIPLE is used with a one-item URI list under EXTRA_STREAM, so
                // receivers handle it as a multi-file share.
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/*");
                ArrayList<Uri> urisImage = new ArrayList<Uri>();
                urisImage.add(Uri.fromFile(file));
                shareIntent.putExtra(Intent.EXTRA_STREAM, urisImage);
                getActivity().startActivity(Intent.createChooser(shareIntent, getActivity().getResources().getString(R.string.share_result)));
                break;
            case R.id.delete:
                files.clear();
                files.add(file);
                showDeleteDialog(files);
                break;
            case R.id.action_copy:
                files.clear();
                files.add(file);
                // This adds to FileSelection's paths without clearing earlier entries, then sets the
                // mode to "Copy", which the browser's paste reads.
                FileSelection.instance.selectedFiles.add(file.getAbsolutePath());
                FileSelection.instance.setMode("Copy");
                // Popping returns to the previous screen at once; the file itself is not touched
                // until a paste happens.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.action_move:
                files.clear();
                files.add(file);
                // This adds to the same shared path list as the copy case, but marks the mode
                // "Cut".
                FileSelection.instance.selectedFiles.add(file.getAbsolutePath());
                FileSelection.instance.setMode("Cut");
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.action_setAs:
                // ACTION_ATTACH_DATA lets the user pick an app to use the image, for example as a
                // wallpaper or contact photo; the mimeType extra is fixed to image/jpeg whatever
                // the file's format.
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/jpeg");
                startActivity(Intent.createChooser(intent, getString(R.string.setAs)));
                break;
            case R.id.action_openWith:
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(Uri.fromFile(file), "image/*");
                // This intent starts directly, with no chooser, so the system's default or its own
                // picker decides which app opens it.
                startActivity(openIntent);
                break;
            case R.id.action_edit:
                Uri editUri = Uri.fromFile(file);
                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                editIntent.setDataAndType(editUri, "image/*");
                // The read grant lets the chosen editor open the URI; setFlags replaces any flags
                // already on the intent.
                editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(editIntent, null));
                break;
            case R.id.action_properties:
                showProperties();
                break;
        }
        // Returning true for every item, matched or not, marks the selection as handled here so it
        // is not passed on.
        return true;
    }

}
