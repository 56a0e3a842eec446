/*
 * Binds a grid of picture file names from one directory to item views and tracks which ones the
 * user has tapped as selected. A picture's full path is the directory, "/" and its name. A tap
 * toggles it in two lists kept side by side, paths and names, unless the selected count plus
 * reservedCount has reached 9. In that case an empty message with what 2 goes to the handler, if
 * there is one. The lists outlive each bind, so a recycled view gets its selection icon back.
 */
package com.tordanix.msite.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.tordanix.msite.R;
import com.tordanix.msite.utils.pic.PictureViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 关于选择照片的类
 */
public class ImageGridAdapter extends ItemAdapter<String> {

    /**
     * 存放
     */
    private String directory;
    /**
     * 已经选中的相片，和路径
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * 已经选中的相片，和名称
     */

    private ArrayList<String> selectedNames = new ArrayList<>();

    /**
     * 预留的数量
     */
    private int reservedCount;
    /**
     * Only the third constructor sets this; when it is null, reaching the limit changes nothing
     * and sends no message.
     */
    private Handler handler;

    public ImageGridAdapter(Context context, List<String> items, int layoutId,
                            String directory) {
        super(context, items, layoutId);
        this.directory = directory;
    }

    public ImageGridAdapter(Context context, List<String> items, int layoutId,
                            String directory, int reservedCount) {
        super(context, items, layoutId);
        this.directory = directory;
        this.reservedCount = reservedCount;
    }

    public ImageGridAdapter(Context context, List<String> items, int layoutId,
                            String directory, int reservedCount, Handler handler) {
        super(context, items, layoutId);
        this.directory = directory;
        this.reservedCount = reservedCount;
        this.handler = handler;
    }

    @Override
    public void bindView(PictureViewHolder holder, final String item) {
        // The holder may be recycled from another item, so the placeholder and unselected icon are
        // set first; the check at the end re-marks the view if this path is already selected.
        holder.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
        holder.setImageResource(R.id.id_item_select,
                R.drawable.picture_unselected);

        holder.setImageByPath(R.id.id_item_image, directory + "/" + item);
        final ImageView image = holder.getView(R.id.id_item_image);
        final ImageView selectImage = holder.getView(R.id.id_item_select);

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal is checked before the limit, so a selected picture can always be
                // unselected. For example, with reservedCount 3 and 6 selected, 6 + 3 = 9 >= 9, so
                // tapping an unselected picture is refused.
                if (selectedPaths.contains(directory + "/" + item)) {
                    selectedPaths.remove(directory + "/" + item);
                    // The name list drops its first equal entry; it stays in step with the path
                    // list only because both are added to and removed from together.
                    selectedNames.remove(item);
                    selectImage.setImageResource(R.drawable.picture_unselected);
                } else if ((selectedPaths.size() + reservedCount) >= 9) {
                    // 最多只能选择9张，通知上限已到
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    selectedPaths.add(directory + "/" + item);
                    selectedNames.add(item);
                    selectImage.setImageResource(R.drawable.pictures_selected);
                }
            }
        });
        if (selectedPaths.contains(directory + "/" + item)) {
            selectImage.setImageResource(R.drawable.pictures_selected);
        }
    }

    /**
     * 获取选中的路径
     */
    public ArrayList<String> getSelectedPaths() {
        // Returns the live list, not a copy, so changes the caller makes also change the adapter's
        // selection.
        if (selectedPaths == null)
            selectedPaths = new ArrayList<>();
        return selectedPaths;
    }

    public ArrayList<String> getSelectedNames(){
        if (selectedNames == null)
            selectedNames = new ArrayList<>();
        return selectedNames;
    }

}
