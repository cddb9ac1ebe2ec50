/*
 * Holds one shared selection state, reached through the single static instance: a mode string that
 * starts as BROWSE and a public list of selected file paths. reset restores both.
 */
package com.file.managerhd;

import java.util.ArrayList;

public class FileSelection {
    private FileSelection() {

    }

    private String mode = "BROWSE";
    public static FileSelection instance = new FileSelection();
    public ArrayList<String> selectedFiles = new ArrayList<>();

    public void reset() {
        this.mode = "BROWSE";
        selectedFiles.clear();
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

}
