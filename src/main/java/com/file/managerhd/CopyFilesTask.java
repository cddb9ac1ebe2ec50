package com.file.managerhd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Copies the given files into the given destination directory, optionally deleting the sources.
 */
public class CopyFilesTask extends AsyncTask<Void, Void, Void> {
    String destDir;
    Activity activity;
    ArrayList<String> files;
    Runnable onComplete;
    ProgressDialog progressDialog;
    boolean deleteSource;
    Context context;
    boolean failed;

    public CopyFilesTask(Activity activity, String destDir, ArrayList<String> files, boolean deleteSource, Runnable onComplete, Context context) {
        this.destDir = destDir;
        this.activity = activity;
        this.files = files;
        this.onComplete = onComplete;
        this.deleteSource = deleteSource;
        this.context = context;
    }

    /**
     * Runs on the background thread; a failure on one file is printed, noted and skipped, so the
     * rest of the list is still processed.
     */
    @Override
    protected Void doInBackground(Void... aVoid) {

        for (int i = 0; i < files.size(); i++) {
            String strFile = files.get(i);
            try {
                File source = new File(strFile);
                File dest = new File(destDir, source.getName());
                // On a name clash, tries name1.ext, name2.ext and so on until a free name is
                // found; "photo.jpg" becomes "photo1.jpg", then "photo2.jpg".
                if (dest.exists()) {
                    int fileIndex = 1;
                    while (true) {
                        String fileName = null;
                        String fileExt = null;
                        String fullPath = source.getName();
                        int dot = fullPath.lastIndexOf('.');
                        // A leading dot (dot == 0) counts as part of the name, so ".nomedia" keeps
                        // its whole name and gets an empty extension.
                        if (dot > 0) {
                            fileName = fullPath.substring(0, dot);
                            fileExt = fullPath.substring(dot + 1);
                        } else {
                            fileName = fullPath;
                            fileExt = "";
                        }
                        // With no extension no dot is added, so "README" becomes "README1".
                        dest = new File(destDir, fileName + fileIndex + (fileExt.isEmpty() ? "" : "." + fileExt));
                        if (!dest.exists()) {
                            break;
                        }
                        fileIndex++;
                    }
                }
                FileUtils.copyFile(source, dest, context);
                // The source is deleted only after the copy returned without throwing, which makes
                // this a move.
                if (this.deleteSource) {
                    FileUtils.deleteRecursively(source, context);
                }

            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            }
        }

        return null;
    }

    /**
     * Runs on the UI thread; the dialog shown in onPreExecute must be dismissed before the
     * completion callback runs. A failed file is told in a toast.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        if (failed) {
            Toast.makeText(activity, "Some files could not be copied", Toast.LENGTH_LONG).show();
        }
        onComplete.run();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        // Touching outside the dialog cannot dismiss it while the copy is running.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
