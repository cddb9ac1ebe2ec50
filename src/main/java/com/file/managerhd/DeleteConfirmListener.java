package com.file.managerhd;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Each click starts a new DeleteFilesTask, because one AsyncTask instance can execute only once.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final ArrayList files;
    final MainFragment fragment;

    DeleteConfirmListener(MainFragment fragment, ArrayList files) {
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new DeleteFilesTask(this, dialog).execute();
    }
}
