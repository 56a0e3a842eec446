/*
 * Runs a screen for posting a star-rated review with up to nine pictures, sent as one multipart
 * upload. Pictures come from an album picker activity or the camera. Each is decoded on a worker
 * thread at reduced size, turned upright from its EXIF orientation and saved as a copy under the
 * app directory. The result is then posted back to the main thread, where it joins shareBitmaps,
 * whose placeholder entry is kept last, and picturePaths, which follows the same order without the
 * placeholder. Grid actions arrive through messageHandler to pick or delete pictures. Submitting
 * sends the text, score, bindData fields and copied files, and deletes the copies on success.
 */
package com.tordanix.msite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tordanix.msite.adapter.PictureGridAdapter;
import com.tordanix.msite.app.AppConstants;
import com.tordanix.msite.app.CommonUtils;
import com.tordanix.msite.bean.BaseBean;
import com.tordanix.msite.bean.PublishBean;
import com.tordanix.msite.bean.ShareBitmap;
import com.tordanix.msite.utils.JsonCallback;
import com.tordanix.msite.utils.RequestUtils;
import com.tordanix.msite.utils.ToastUtils;
import com.tordanix.msite.view.StationaryGridview;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 *晒出评论界面
 */
public class ShowAndShowReleaseActivity extends Activity {

    /**
     * Id given to the placeholder entry of shareBitmaps; real pictures take pendingIndex as their
     * id instead.
     */
    public static final long INVALID_ID = -1;

    /**
     * The PublishBean travels as a serializable extra; its bindData entries are later sent as form
     * fields with the review.
     */
    public static void start(Context context, PublishBean publishBean) {
        Intent intent = new Intent(context, ShowAndShowReleaseActivity.class);
        intent.putExtra("publish", publishBean);
        context.startActivity(intent);
    }

    private int count;

    PublishBean publishBean;

    private TextView publishTopView;
    private TextView backView;

    private TextView titleView;

    private TextView labelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_release);
        // initViews must run first, because it creates picAdapter, which resetPictures uses. The
        // adapter is built while shareBitmaps is still null and only receives the list through
        // setBitmaps.
        initViews();
        resetPictures();
    }

    /**
     * 重置界面
     */
    protected void resetPictures() {
        // Starts a fresh list holding only the placeholder. Pictures added later are inserted
        // before it, and the loops in submitComment stop at size() - 1 to leave it out.
        shareBitmaps = new ArrayList<ShareBitmap>();
        addPlaceholder = new ShareBitmap();
        addPlaceholder.setId(INVALID_ID);
        shareBitmaps.add(addPlaceholder);
        picAdapter.setBitmaps(shareBitmaps);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 加载视图
     */
    protected void initViews() {
        publishBean = (PublishBean) getIntent().getSerializableExtra("publish");
        titleView = findViewById(R.id.tv_title);
        publishTopView = findViewById(R.id.tv_publish);
        backView = findViewById(R.id.tv_back);

        titleView.setText("发表点评");
        // The header publish text and the lower release button both call submitComment, so the
        // same rating and length checks apply to either.
        publishTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        // The header back text asks before leaving, as the back key does in onKeyDown, while
        // cancelButton below finishes with no dialog.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscardDialog();
            }
        });

        /**
         * 打分
         */
        scoreBar = findViewById(R.id.w_score);

        publishButton = findViewById(R.id.realease);
        clearButton = findViewById(R.id.clear_txt);

        contentEdit = findViewById(R.id.content);

        /**
         * 图片
         */
        picGrid = findViewById(R.id.w_pics);


        // 取消按钮
        cancelButton = findViewById(R.id.w_cancle_realease);

        // messageHandler is handed to the adapter so grid actions can reach this activity through
        // the message codes handled there.
        picAdapter = new PictureGridAdapter(this, shareBitmaps, messageHandler);
        picGrid.setAdapter(picAdapter);

        scoreBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Reapplies the reported rating to the same bar; submitComment reads the value
                // back from scoreBar.
                scoreBar.setRating(rating);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEdit.setText("");
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }
    /**
     * 放弃编辑的的确认框
     */
    protected void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowAndShowReleaseActivity.this);

        builder.setTitle("是否放弃本次编辑？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When hideKeyboardIfShown returns true it has already hidden the keyboard;
                // hideKeyboard then hides it again through contentEdit's window token before the
                // activity finishes.
                if (hideKeyboardIfShown()) {
                    hideKeyboard();
                }
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     *  晒一下分享图片路径
     */
    public static String currentSharePath = "";
    /**
     *  处理当前分享图片路径为空的现象
     */
    private void updateSharePath() {
        // 为空，赋值
        if (currentSharePath.equals("")) {
            // The field is only assigned while it is still empty. Because it is static, the first
            // value also holds for later instances in the same process.
            currentSharePath = AppConstants.appDirectoryPath + "/share_" + pendingIndex + ".jpg";
        }
    }
    /**
     * Paths of the chosen pictures, in the same order as shareBitmaps without its placeholder, so
     * one index serves both lists in the delete case of messageHandler. Album pictures keep their
     * original path here, which onActivityResult uses to skip repeats; camera photos store the
     * path of their saved copy. Its size is the count checked against the nine-picture limit.
     */
    private ArrayList<String> picturePaths = new ArrayList<String>();
    /**
     * 生成文件名用的时间格式
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    /**
     * 显示dialog ，让用户选择拍照还是相册
     * @param index
     */
    private void showPickDialog(int index) {
        if (hideKeyboardIfShown()) {
            hideKeyboard();
        }
        // Remembered for the pending result; each picture decoded from this pick is stamped with
        // it as its id.
        pendingIndex = index;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("选取相片");
        alertDialog.setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ShowAndShowReleaseActivity.this, PictureActivity.class);
                // The picker receives how many pictures are already chosen. Unlike the camera
                // branch, no limit check happens here before it opens.
                intent.putExtra("picCount", picturePaths.size());
                startActivityForResult(intent, 1);
            }
        });
        alertDialog.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // At nine pictures, message 2 shows the limit toast instead of opening the camera.
                if (picturePaths.size() >= 9) {
                    messageHandler.sendEmptyMessage(2);
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size photo to cameraTempPath, which case 2 of
                // onActivityResult then reads; every capture reuses that same file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.cameraTempPath)));
                startActivityForResult(intent, 2);
            }
        });
        alertDialog.show();
    }
    /**
     * 页面间跳转显示，，， 主要用这里，eg  照相
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results do nothing beyond the superclass call.
        if (resultCode==Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    ArrayList<String> pickedPaths = new ArrayList<String>();
                    pickedPaths.clear();
                    // The picker returns two parallel lists: the name at index i belongs to the
                    // path at index i and becomes part of that copy's file name.
                    pickedPaths.addAll(intent.getStringArrayListExtra("picturePath"));
                    ArrayList<String> pickedNames = new ArrayList<String>();
                    pickedNames.clear();
                    pickedNames.addAll(intent.getStringArrayListExtra("pictureName"));
                    if (pickedPaths != null && pickedPaths.size() > 0) {
                        needsRotation = false;
                        for (int i = 0; i < pickedPaths.size(); i++) {
                            // Paths already chosen are skipped, so picking the same album picture
                            // twice adds it once. The path is recorded before its load starts, so
                            // a repeat arriving during the load is skipped too.
                            if (!picturePaths.contains(pickedPaths.get(i))) {
                                picturePaths.add(pickedPaths.get(i));
                                loadPicture(pickedPaths.get(i), pickedNames.get(i));
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // needsRotation is read only by compressAndRotate; the EXIF rotation in
                    // decodeSampledBitmap applies to both branches.
                    needsRotation = true;
                    processCapturedPhoto(AppConstants.cameraTempPath);
                    break;
                }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * Returns null for a null uri or when loading throws; errors are only printed.
     */
    public Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    /**
     * Created with the activity on the main thread, so runnables posted from the decode threads
     * change shareBitmaps, picturePaths and the views there rather than on the worker.
     */
    private Handler uiHandler = new Handler();
    /**
     *  拍照之后显示图片
     * @param path  图片路径
     */
    private void processCapturedPhoto(final String path) {
        // The dialog stays up until the posted runnable hides it, in both the success and the
        // failure branch.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null when the file cannot be read; then nothing is added and the loading dialog
                // is hidden.
                final Bitmap backBitmap = decodeSampledBitmap(path);
                if (backBitmap != null) {
                    // The copy is named after the current time, to the second, under the app
                    // directory; the temp file itself is left for the next capture.
                    final String sharePath = AppConstants.appDirectoryPath + "/share_" + currentTimeString() + ".jpg";
                    CommonUtils.saveBitmap(new File(sharePath), backBitmap);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareBitmap sBitmap = new ShareBitmap();
                            sBitmap.setBitmap(backBitmap);
                            sBitmap.setId(pendingIndex);
                            sBitmap.setPath(sharePath);
                            // Adding the picture and then removing and re-adding the placeholder
                            // keeps the placeholder last: [ph] becomes [ph, P], then [P], then [P,
                            // ph].
                            shareBitmaps.add(sBitmap);
                            shareBitmaps.remove(addPlaceholder);
                            shareBitmaps.add(addPlaceholder);
                            // 添加文件位置到数组，提交图片数据是用到这个数组。
                            picturePaths.add(sharePath);
                            hideLoadingDialog();
                            picAdapter.notifyDataSetChanged();
                            // Runs after the picture is in the list, so currentSharePath, if still
                            // unset, takes the current pendingIndex.
                            updateSharePath();
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * 图片提交时候的loading效果
     */
    private Dialog loadingDialog;
    private void showLoadingDialog() {
        // The dialog is built once and reused, and touches outside it do not close it, so the user
        // waits for the decode or upload to end.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ShowAndShowReleaseActivity.this, R.style.loading_dialog);
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing when the dialog was never built or is already hidden, so each load branch
        // and each upload callback can call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    private void loadPicture(final String picPath, final String pictureName) {

        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap backBitmap = decodeSampledBitmap(picPath);
                if (backBitmap != null) {
                    // The copy is named after the original file name with a "share_" prefix and the
                    // hash of its path, so two album files with the same name get two copies.
                    final String sharePath = AppConstants.appDirectoryPath + "/share_" + Integer.toHexString(picPath.hashCode()) + "_" + pictureName;
                    CommonUtils.saveBitmap(new File(sharePath), backBitmap);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareBitmap sBitmap = new ShareBitmap();
                            sBitmap.setBitmap(backBitmap);
                            // Every picture from one album result gets the same id, the
                            // pendingIndex of the dialog that opened the picker.
                            sBitmap.setId(pendingIndex);
                            sBitmap.setPath(sharePath);
                            // The same add-then-move-placeholder-last step as for camera photos;
                            // the caller added the album path to picturePaths, and it moves to the
                            // picture's index here, as loads finish in any order.
                            shareBitmaps.add(sBitmap);
                            shareBitmaps.remove(addPlaceholder);
                            shareBitmaps.add(addPlaceholder);
                            picturePaths.remove(picPath);
                            // Example: with picturePaths [pA, pB] and B finishing first,
                            // shareBitmaps is [B, ph], so pB moves to index 0, giving [pB, pA].
                            // When A then finishes at index 1, the list stays [pB, pA], matching
                            // [B, A, ph].
                            picturePaths.add(shareBitmaps.indexOf(sBitmap), picPath);
                            hideLoadingDialog();
                            picAdapter.notifyDataSetChanged();
                            updateSharePath();
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A picture that can't be decoded gives up its path, so it can be picked again.
                            picturePaths.remove(picPath);
                            hideLoadingDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Message 0 deletes the picture at the index in obj, 1 opens the pick dialog for that index,
     * and 2 shows the nine-picture limit toast. obj goes through String.valueOf, so an Integer or
     * a numeric String both parse.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // 删除图片
                    int index = Integer.parseInt(String.valueOf(msg.obj));
                    // The saved copy is deleted first, then the same index is removed from both
                    // lists, which relies on picturePaths following shareBitmaps' order.
                    CommonUtils.deleteFileAtPath(shareBitmaps.get(index).getPath());
                    picturePaths.remove(index);
                    shareBitmaps.remove(index);
                    picAdapter.notifyDataSetChanged();
                    break;
                }
                case 1: {
                    // 添加图片
                    int index = Integer.parseInt(String.valueOf(msg.obj));
                    showPickDialog(index);
                    break;
                }
                case 2: {
                    ToastUtils.showToast(ShowAndShowReleaseActivity.this, "图片上限总数9张");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Stays -1 until the first pick dialog sets it; it is read when a decoded picture is added.
     */
    private int pendingIndex = -1;



    private String text = "";
    /**
     * Degrees applied by compressAndRotate when needsRotation is set; starts at 0.
     */
    private int rotation = 0;
    private InputMethodManager inputMethodManager;
    /**
     * The entry moved to the end of shareBitmaps after each added picture and left out by the
     * size() - 1 loops in submitComment.
     */
    private ShareBitmap addPlaceholder;
    private EditText contentEdit;

    // 选择的相片
    private List<ShareBitmap> shareBitmaps;
    // 相片图
    private StationaryGridview picGrid;

    private RatingBar scoreBar;
    private TextView publishButton;
    private TextView cancelButton;
    private TextView clearButton;
    private PictureGridAdapter picAdapter;
    private boolean hasPendingChange = false;
    private boolean isSubmitting = false;
    /**
     * Stores each reported device orientation, in degrees, in lastOrientation of the enclosing
     * activity; an OrientationEventListener only reports while enabled.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            lastOrientation = orientation;
        }
    }



    private long startTime;
    private long endTime;
    /**
     * Set false for album results and true for camera results in onActivityResult; read only by
     * compressAndRotate.
     */
    private boolean needsRotation = false;

    /**
     * Last value from OrientationListener; ORIENTATION_UNKNOWN arrives when the device lies nearly
     * flat.
     */
    protected int lastOrientation;

    /**
     * 压缩图片大小
     *
     * @param bitmap
     * @return
     */
    private Bitmap compressToJpegSample(Bitmap bitmap) {
        Bitmap backBitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at full quality first to measure the size in whole kilobytes; for example,
        // 450000 bytes gives 439.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // 判断 如果压缩后图片大于300K，从新压缩
        int kbMinSize = baos.toByteArray().length / 1024;
        if (kbMinSize > 300) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        }
        byte[] bytes = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads the encoded width and height without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bais, null, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // The sample size is the smaller ratio, truncated: 3000 x 2000 gives 3.0 and 2.0, so
        // sample 2 and a 1500 x 1000 result. Any side under 1000 gives 0, which decodes at full
        // size. RGB_565 takes two bytes per pixel instead of four.
        float q1 = w / 1000.0F;
        float q2 = h / 1000.0F;
        // 取宽高比例中较小的作为采样率
        options.inSampleSize = (int) (q1 <= q2 ? q1 : q2);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bais = new ByteArrayInputStream(baos.toByteArray());
        backBitmap = BitmapFactory.decodeStream(bais, null, options);
        return backBitmap;
    }

    /**
     * @param bitmap
     * @return
     */
    private Bitmap compressAndRotate(Bitmap bitmap) {
        Bitmap newBitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        // The first pass uses quality 70. The first retry then uses 100, above that pass, and
        // later retries step down from there.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        while (baos.toByteArray().length / 1024 > 300) { // 循环判断如果压缩后图片是否大于300kb,大于继续压缩
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        newBitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        // 设置图片的旋转角度
        if (needsRotation) {
            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();
            // 设置图片的旋转角度
            matrix.setRotate(rotation);
            // 创建新的图片
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
        }
        return newBitmap;
    }

    private void submitComment() {
        // A rating of exactly zero means no star was set, so nothing is sent.
        if (0f == scoreBar.getRating()) {
            Toast.makeText(ShowAndShowReleaseActivity.this, "您还没有为星级打分", Toast.LENGTH_LONG).show();
            return;
        }

        String content = contentEdit.getText().toString();
        // length() counts chars, so ten Chinese characters reach the minimum, and spaces count as
        // well.
        if (content.length() < 10) {
            Toast.makeText(ShowAndShowReleaseActivity.this, "评论少于10个字", Toast.LENGTH_LONG).show();
            return;
        }

        MultipartEntity entity = new MultipartEntity();
        try {
            // Only the comment part names UTF-8; the bindData and score parts use the StringBody
            // constructor without a charset.
            entity.addPart("comment", new StringBody(content, Charset.forName("UTF-8")));
            Set<Map.Entry<String, String>> set = publishBean.bindData.entrySet();
            for (Map.Entry<String, String> entry : set) {
                entity.addPart(entry.getKey(), new StringBody(entry.getValue()));
            }
            // getRating returns a float, so four stars are sent as 4.0 and a half step as 3.5.
            entity.addPart("score", new StringBody(String.valueOf(scoreBar.getRating())));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only printed; the upload below still runs with the parts
            // added so far.
            e.printStackTrace();
        }

        // Stops before the last element, the placeholder, and sends each real picture's saved copy
        // as a repeated images part.
        for (int i = 0; i < shareBitmaps.size() - 1; i++) {
            entity.addPart("images", new FileBody(new File(shareBitmaps.get(i).getPath())));
        }

        // onStart shows the loading dialog, and each of the three result callbacks hides it.
        RequestUtils.upload(ShowAndShowReleaseActivity.this, "v2/product/shai/c.json", entity, "multipart/form-data", new JsonCallback<BaseBean>(BaseBean.class) {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(BaseBean baseBean, JSONObject response) {
                hideLoadingDialog();
                // The local copies are deleted only after a successful post; failures and errors
                // keep them, so submitting again still finds the files.
                for (int i = 0; i < shareBitmaps.size() - 1; i++) {
                    CommonUtils.deleteFileAtPath(shareBitmaps.get(i).getPath());
                }
                ToastUtils.showToast(ShowAndShowReleaseActivity.this, "发表成功");
                finish();
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
            }

            @Override
            public void onError(BaseBean errorBean) {
                hideLoadingDialog();
            }
        });
    }

    private String currentTimeString() {
        // Used from the camera decode thread to name each saved copy.
        return timeFormat.format(new Date());
    }

    private Bitmap rotateByExif(Bitmap bitmap, String srcPath) {
        // Returns the same bitmap when the angle is 0. Otherwise it builds a rotated copy; 90 or
        // 270 swaps the sides, so 1000 x 750 becomes 750 x 1000.
        int rotate = readExifRotation(srcPath);
        if (rotate != 0) {

            // 创建操作图片用的Matrix对象
            Matrix matrix = new Matrix();

            // 获取原始图片的宽度和高度
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // 执行图片的旋转动作
            matrix.postRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        return bitmap;
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    private int readExifRotation(String path) {
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL. Flipped or transposed orientations fall
            // through the switch and stay 0, as does any IOException.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean backValue = false;
        // Back is consumed here and routed to the discard dialog, so it never reaches the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backValue = true;
            showDiscardDialog();
        } else {
            backValue = super.onKeyDown(keyCode, event);
        }
        return backValue;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Does nothing before contentEdit is bound.
        if (contentEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. The manager is kept in
        // the inputMethodManager field here, unlike the local lookups in the other keyboard
        // methods.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (contentEdit != null) {
            contentEdit.setFocusable(true);
            contentEdit.requestFocus();
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 键盘处于激活状态时隐藏键盘
     */
    private boolean hideKeyboardIfShown() {
        boolean isShown = false;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // isActive(contentEdit) is true while the edit is the view the input method serves.
        if (contentEdit != null && inputMethodManager.isActive(contentEdit)) {
            // Focus moves to contentEdit first so that getCurrentFocus() below returns it rather
            // than another view.
            contentEdit.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Restarting input drops the edit's current input session after hiding.
            inputMethodManager.restartInput(contentEdit);
            isShown = true;
        }
        return isShown;
    }

    private Bitmap decodeSampledBitmap(String bitmapPath) {
        Bitmap backBitmap = null;
        try {
            // A first pass reads only the bounds; the stream is then closed and the file reopened
            // for the real decode.
            BufferedInputStream bisTemp = new BufferedInputStream(new FileInputStream(new File(bitmapPath)));
            BitmapFactory.Options tempOpt = new BitmapFactory.Options();
            tempOpt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bisTemp, null, tempOpt);
            bisTemp.close();

            int inSampleSize = 0;
            // Finds the smallest shift that brings both sides to 1000 or less: 4000 x 3000 needs 2
            // (1000 x 750), so the sample size is 2^2 = 4.
            while ((tempOpt.outWidth >> inSampleSize) > 1000 || (tempOpt.outHeight >> inSampleSize) > 1000) {
                inSampleSize++;
            }

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(bitmapPath)));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = (int) Math.pow(2.0D, inSampleSize);// 大于1时缩小图片，其值表示缩小的倍数
            opt.inJustDecodeBounds = false;
            backBitmap = BitmapFactory.decodeStream(bis, null, opt);
            bis.close();
            // Rotation applies to the reduced bitmap, so the copy the callers save is upright.
            backBitmap = rotateByExif(backBitmap, bitmapPath);

        } catch (Exception e) {
        }
        // Any exception is swallowed, and whatever backBitmap held by then is returned; that is
        // null when the file could not be opened or decoded.
        return backBitmap;
    }
}
