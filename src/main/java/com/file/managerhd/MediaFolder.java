package com.file.managerhd;

/**
 * Holds the data for one media entry. mimeType and displayName have no getters and are read as
 * package fields. size is an int.
 */
public class MediaFolder {
    String mimeType;
    long lastModified;
    int size;
    String displayName;
    private String name;
    private String path;
    private String extension;

    public MediaFolder(String name, String path, int size, long lastModified, String mimeType, String displayName, String extension) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.lastModified = lastModified;
        this.mimeType = mimeType;
        this.displayName = displayName;
        this.extension = extension;

    }

    public String getPath() {
        return path;
    }

    public String getExtension() {
        return extension;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

}
