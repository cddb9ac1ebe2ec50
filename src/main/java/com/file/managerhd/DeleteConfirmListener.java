/*
 * Deletes the held files through a DeleteFilesTask when any dialog button using this listener is
 * clicked; which is ignored, and the dialog is passed on so the task can dismiss it.
 */
package com.file.managerhd;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final ArrayList<File> files;
    final MainFragment fragment;

    DeleteConfirmListener(MainFragment fragment, ArrayList<File> files) {
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new DeleteFilesTask(this, dialog).execute();
    }
}
