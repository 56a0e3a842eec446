package com.tordanix.msite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.tordanix.msite.app.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part in the tests: the camera, the device's image store, and
 * the wait for work that the screens do off the main thread.
 */
final class Host {

    private Host() {
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) {
        // A ten-second deadline from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs work posted to the main thread, such as callbacks sent back from worker
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails only after the deadline has passed without done holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives worker threads time to progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static GridView pictureGrid(ShowAndShowReleaseActivity activity) {
        return (GridView) activity.findViewById(R.id.w_pics);
    }

    /** Taps the add tile and chooses a button of the 选取相片 dialog; returns the intent started for a result, if any. */
    static Intent pick(ShowAndShowReleaseActivity activity, int dialogButton) {
        // Drains earlier starts, so the intent returned belongs to this tap.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // forgets what was started before
        }
        GridView grid = pictureGrid(activity);
        // The add tile is always the grid's last child.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // BUTTON_POSITIVE is the camera and BUTTON_NEGATIVE the album. Nothing is started when the
        // screen refuses, and then this returns null.
        dialog.getButton(dialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Takes a photo through 拍照: the camera writes the picture and answers RESULT_OK. */
    static void takePhoto(ShowAndShowReleaseActivity activity, int width, int height, int orientation) throws IOException {
        final GridView grid = pictureGrid(activity);
        // The count before the photo; the wait below expects exactly one more tile.
        final int tiles = grid.getAdapter().getCount();
        // Registers the image store, listing nothing, before the camera answers.
        listInImageStore();
        Intent camera = pick(activity, AlertDialog.BUTTON_POSITIVE);
        // Written after the tap and before the result, as a camera would write it.
        writeJpeg(new File(AppConstants.cameraTempPath), width, height, orientation);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> grid.getAdapter().getCount() == tiles + 1);
    }

    /** Makes the device's image store list these files. */
    static void listInImageStore(File... pictures) {
        // Static and shared by every test, so each test sets its own list before the provider is
        // registered.
        ImageStore.pictures = pictures;
        Robolectric.setupContentProvider(ImageStore.class, MediaStore.AUTHORITY);
    }

    /** The device's image store: lists the pictures' paths. */
    public static class ImageStore extends ContentProvider {

        static File[] pictures = {};

        /** Android scans the camera's output file into the store, which answers with its content Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Always the same Uri, whatever the method or argument.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Always the DATA column alone, in the given order. Projection, selection and sort are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (File picture : pictures) {
                cursor.addRow(new Object[]{picture.getPath()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // True tells Android the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Writes a JPEG whose left half is red and right half blue, with the given EXIF orientation. */
    static File writeJpeg(File file, int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // After the clip only the left half takes the red. The right half keeps the blue.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        // The target folder may not exist yet, e.g. for a new temporary folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // compress writes no EXIF, so the orientation tag is added afterwards to the saved file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }
}
