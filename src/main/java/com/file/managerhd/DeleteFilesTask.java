/*
 * Runs the deletion of the listener's files off the main thread and then refreshes the fragment
 * that asked for it. onPreExecute shows a progress dialog that touches outside can't dismiss,
 * doInBackground calls FileUtils.deleteAll, and onPostExecute closes the progress dialog, leaves
 * selection mode, reloads the fragment's list and finally dismisses the confirm dialog. The
 * listener supplies both the file list and the fragment.
 */
package com.file.managerhd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.IOException;

class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

    ProgressDialog progressDialog;
    final DeleteConfirmListener listener;
    final DialogInterface dialog;

    DeleteFilesTask(DeleteConfirmListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
        progressDialog = new ProgressDialog(listener.fragment.getActivity());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            FileUtils.deleteAll(listener.files, listener.fragment.getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        listener.fragment.exitSelectionMode();

        // With category null the folder view is reloaded; a category matching none of the names
        // below, compared ignoring case, triggers no reload.
        if (listener.fragment.category != null) {
            if (listener.fragment.category.equalsIgnoreCase("Images") || listener.fragment.category.equalsIgnoreCase("Video")
                    || listener.fragment.category.equalsIgnoreCase("Audio")) {
                listener.fragment.loadMediaFiles(listener.fragment.categoryId, listener.fragment.categoryType);
            } else if (listener.fragment.category.equalsIgnoreCase("Documents")) {
                listener.fragment.loadDocumentFiles();
            } else if (listener.fragment.category.equalsIgnoreCase("Compressed")) {
                listener.fragment.loadCompressedFiles();
            } else if (listener.fragment.category.equalsIgnoreCase("Recent")) {
                listener.fragment.loadRecentFiles();
            }
        }
        else
        {
            listener.fragment.loadDirectory();
        }
        dialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
    }
}
