package com.file.managerhd;

/**
 * Holds the data for one media bucket: its folder, the newest file (the thumbnail), the number of
 * items, the bucket id and name, the kind ("Image" or "Video") and the newest date taken.
 * bucketName and kind have no getters and are read as package fields. count is an int.
 */
public class MediaFolder {
    String bucketName;
    long bucketId;
    int count;
    String kind;
    private String folderPath;
    private String thumbnailPath;
    private String dateTaken;

    public MediaFolder(String folderPath, String thumbnailPath, int count, long bucketId, String bucketName, String kind, String dateTaken) {
        this.folderPath = folderPath;
        this.thumbnailPath = thumbnailPath;
        this.count = count;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.kind = kind;
        this.dateTaken = dateTaken;

    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getCount() {
        return count;
    }

    public long getBucketId() {
        return bucketId;
    }

}
