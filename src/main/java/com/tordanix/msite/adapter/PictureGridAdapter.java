/*
 * Shows up to nine ShareBitmap entries as grid cells. An entry with id -1 is drawn as the
 * add-picture button; any other entry shows its bitmap with a delete icon. Clicks go to the
 * handler as messages whose obj is the cell position: what 0 for delete, what 1 for add. Child
 * views of recycled cells are looked up through ViewCache.
 */
package com.tordanix.msite.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanix.msite.R;
import com.tordanix.msite.app.CommonUtils;
import com.tordanix.msite.bean.ShareBitmap;

import java.util.List;

public class PictureGridAdapter extends BaseAdapter {

    private List<ShareBitmap> bitmaps = null;
    private Context context;
    private Handler handler;

    public PictureGridAdapter(Context context, List<ShareBitmap> bitmaps, Handler handler) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 cells, and a longer list is cut to its first 9 entries.
        int count = 0;
        if (bitmaps == null || bitmaps.size() == 0) {
            count = 0;
        } else if (bitmaps.size() <= 9) {
            count = bitmaps.size();
        } else {
            count = 9;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (bitmaps == null || bitmaps.size() == 0) {
            // With no bitmaps this returns a boxed Integer 0 rather than a ShareBitmap, so callers
            // must not cast blindly.
            return 0;
        }
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /***
     * 从camera和pictures选完图片后，在setBitmaps()方法中只要传入从camera和pictures解析出来的bitmaps就好
     */
    public void setBitmaps(List<ShareBitmap> lists) {
        bitmaps = lists;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.show_gallery_item, null);
        }

        ImageView imageView = ViewCache.findView(convertView, R.id.home_img);
        View addLayout = ViewCache.findView(convertView, R.id.add_layout);
        ImageView noImgAdd = ViewCache.findView(convertView, R.id.no_img_add);
        View imgAdd = ViewCache.findView(convertView, R.id.img_add);

        TextView tvHint = ViewCache.findView(convertView, R.id.text);
        ImageView imgDelete = ViewCache.findView(convertView, R.id.img_delete);
        // Tags are reset on every bind because convertView may have shown another position; the
        // click listeners read the tag only when clicked.
        imgDelete.setTag(position);
        addLayout.setTag(position);

        if (position != 0) {
            // The context must be an Activity or this cast fails. Cells after the first get a 5 dp
            // left gap turned into pixels; at density 2.0 that is 10 px.
            int leftMargin = (int) (5 * CommonUtils.getDensity((Activity) context));
            setMargins(convertView, leftMargin, 0, 0, 0);
        } else {
            setMargins(convertView, 0, 0, 0, 0);
        }
        // Both views are hidden first so a recycled cell keeps nothing from its previous entry;
        // the branch below then shows one of them.
        imageView.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        // id为-1的项是添加图片的按钮
        if (-1 == bitmaps.get(position).getId()) {
            addLayout.setVisibility(View.VISIBLE);
            noImgAdd.setVisibility(View.GONE);
            imgAdd.setVisibility(View.GONE);
            tvHint.setVisibility(View.VISIBLE);
            // If the add entry is the only cell, it shows the large add icon and the text 添加图片.
            // Otherwise it shows the small icon and its position over 9; at position 3 the text is
            // 3/9.
            if (getCount() == 1) {
                noImgAdd.setVisibility(View.VISIBLE);
                tvHint.setText("添加图片");
            } else {
                imgAdd.setVisibility(View.VISIBLE);
                tvHint.setText(position + "/9");
            }
            // INVISIBLE hides the delete icon but keeps its space, so add and picture cells keep
            // the same layout.
            imgDelete.setVisibility(View.INVISIBLE);
        } else {//否则显示照相机返回或者相册内图片GridView
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmaps.get(position).getBitmap());
            imgDelete.setVisibility(View.VISIBLE);
        }
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler passed to the constructor is used directly here, and obj carries the
                // Integer position set as the tag during binding.
                Message message = new Message();
                message.what = 0;
                message.obj = v.getTag();
                handler.sendMessage(message);
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 1;
                message.obj = v.getTag();
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    /**
     * The margins change only when the view's layout params are MarginLayoutParams; otherwise the
     * call does nothing.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v
                    .getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

}
