/*
 * Base adapter for a list-backed view whose subclasses only fill in a row. getView gets a
 * PictureViewHolder for the row layout, passing convertView along for possible reuse. It then
 * calls bindView with the item at that position and returns the holder's root view. The list is
 * kept by reference, so whoever changes it must call notifyDataSetChanged.
 */
package com.tordanix.msite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tordanix.msite.utils.pic.PictureViewHolder;

import java.util.List;

public abstract class ItemAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected final int layoutId;

    //构造
    public ItemAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        PictureViewHolder holder = createHolder(i, convertView, parent);
        bindView(holder, getItem(i));
        return holder.getConvertView();
    }

    private PictureViewHolder createHolder(int position, View convertView,
                                           ViewGroup parent) {
        return PictureViewHolder.get(context, convertView, parent, layoutId, position);
    }

    public abstract void bindView(PictureViewHolder holder, T item);

}
