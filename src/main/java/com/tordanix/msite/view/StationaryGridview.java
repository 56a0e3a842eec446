package com.tordanix.msite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to its full height, so all its rows show inside a scrolling page.
 */
public class StationaryGridview extends GridView {

    public StationaryGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Top two bits hold the mode, so MAX_VALUE >> 2 is the largest size a spec can carry. With
        // AT_MOST the grid takes the height of all its rows instead of scrolling inside itself.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
