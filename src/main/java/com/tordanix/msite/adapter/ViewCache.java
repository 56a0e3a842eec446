/*
 * Caches child views by id in a SparseArray stored as the parent view's tag. This lets repeated
 * lookups on a recycled row skip findViewById. The parent's tag must be empty or already hold this
 * cache.
 */
package com.tordanix.msite.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {

    // 子View缓存在父View的tag中
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        SparseArray<View> cache = (SparseArray<View>) view.getTag();
        if (cache == null) {
            cache = new SparseArray<View>();
            view.setTag(cache);
        }

        View child = cache.get(id);
        if (child == null) {
            child = view.findViewById(id);
            cache.put(id, child);
        }

        return (T) child;
    }
}
