/*
 * Lets the user tick pictures from the one image-store folder that holds the most of them, and
 * returns the ticked ones to the screen that started it. onCreate reads the picCount extra and
 * scans the store's file paths once, grouping them by parent folder. It then hands the winning
 * folder's names, the count and a handler to ImageGridAdapter. The confirm button sends back the
 * adapter's chosen paths and names as RESULT_OK and closes the screen.
 */
package com.tordanix.msite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.tordanix.msite.adapter.ImageGridAdapter;
import com.tordanix.msite.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册界面：显示图片最多的目录，选好的图片交回晒出评论界面
 */
public class PictureActivity extends Activity {

    private ImageGridAdapter adapter;

    /**
     * The handler is passed to the adapter; a message whose what is 2 shows the nine-picture limit
     * toast, and any other message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                ToastUtils.showToast(PictureActivity.this, "图片上限总数9张");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        // Counts the pictures already on the calling screen; it is 0 when the extra is absent.
        int picCount = getIntent().getIntExtra("picCount", 0);

        // 按目录归类图片库中的图片，取图片最多的目录
        Map<String, List<String>> folders = new HashMap<String, List<String>>();
        // With no rows, or a null cursor, these stay empty and the grid opens with no pictures.
        String folder = "";
        List<String> fileNames = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                List<String> names = folders.get(file.getParent());
                if (names == null) {
                    names = new ArrayList<String>();
                    folders.put(file.getParent(), names);
                }
                names.add(file.getName());
                // The test is strictly greater, so on a tie the folder that reached the size first
                // keeps the lead. For example, DCIM/a, Download/x, DCIM/b, DCIM/c gives DCIM with
                // 3 names. After a switch, fileNames points at the map's own list, so later names
                // of that folder are counted in it.
                if (names.size() > fileNames.size()) {
                    folder = file.getParent();
                    fileNames = names;
                }
            }
            cursor.close();
        }

        adapter = new ImageGridAdapter(this, fileNames, R.layout.picture_grid_item, folder, picCount, handler);
        ((GridView) findViewById(R.id.id_gridView)).setAdapter(adapter);
        findViewById(R.id.id_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("picturePath", adapter.getSelectedPaths());
                intent.putStringArrayListExtra("pictureName", adapter.getSelectedNames());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
