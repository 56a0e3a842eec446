package com.tordanix.msite.bean;

import android.graphics.Bitmap;

/**
 * A picture of the comment screen's grid: its bitmap and the path of its saved copy.
 */
public class ShareBitmap {

    private long id;
    private Bitmap bitmap;
    /**
     * Deleting the tile, or a successful publish, removes the file at this path. A refused or
     * failed upload keeps it.
     */
    private String path;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
