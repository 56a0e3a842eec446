/*
 * Inflates a grid row once, keeps itself in the row's tag, and caches the row's child views by id,
 * so recycled rows skip both inflating and repeated lookups. setImageByPath decodes a file at a
 * reduced power-of-two scale before showing it.
 */
package com.tordanix.msite.utils.pic;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Row holder of ItemAdapter: kept in the row's tag and reused when the row is recycled.
 */
public class PictureViewHolder {

    /**
     * 缩略图的最大边长
     */
    private static final int THUMBNAIL_SIZE = 200;

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private PictureViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() relies on this tag to recover the holder when the row comes back as convertView.
        convertView.setTag(this);
    }

    public static PictureViewHolder get(Context context, View convertView, ViewGroup parent,
                                        int layoutId, int position) {
        if (convertView == null) {
            return new PictureViewHolder(context, parent, layoutId);
        }
        return (PictureViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // The first lookup of each id is stored, so later calls skip findViewById.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public PictureViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 显示图片文件的缩略图
     */
    public PictureViewHolder setImageByPath(int viewId, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more still leaves both sides at least 200.
        // For example, a 2400x1200 file stops at 4 because 1200/8 is 150, so it decodes at
        // 600x300.
        while (options.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_SIZE
                && options.outHeight / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        ImageView view = getView(viewId);
        view.setImageBitmap(BitmapFactory.decodeFile(path, options));
        return this;
    }

    public View getConvertView() {
        return convertView;
    }
}
