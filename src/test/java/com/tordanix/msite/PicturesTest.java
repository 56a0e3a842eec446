/*
 * Robolectric tests of how pictures enter and leave the comment screen's grid: a camera photo,
 * album picks from PictureActivity, deletion, and the nine-picture limit. Each test opens the
 * screen afresh and drives it through Host's fake camera and image store. The checks read the
 * grid's ShareBitmap items and the add tile's count label. Grid work that finishes off the main
 * thread is awaited with Host.waitFor before checking.
 */
package com.tordanix.msite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanix.msite.adapter.ImageGridAdapter;
import com.tordanix.msite.bean.ShareBitmap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * Album pictures are written here and removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShowAndShowReleaseActivity activity;
    private GridView grid;

    @Before
    public void openScreen() {
        activity = ShowAndShowReleaseExample.openCommentScreen();
        grid = Host.pictureGrid(activity);
    }

    @Test
    public void cameraPhotoShowsScaledUprightWithCopy() throws Exception {
        // Takes a 2400x1200 photo tagged to be turned a quarter clockwise.
        Host.takePhoto(activity, 2400, 1200, ExifInterface.ORIENTATION_ROTATE_90);

        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.home_img)).getDrawable()).getBitmap();
        // The shown picture is scaled to at most 1000 on each side and stands upright, taller than
        // wide.
        assertTrue(shown.getWidth() <= 1000 && shown.getHeight() <= 1000);
        assertTrue(shown.getHeight() > shown.getWidth());
        // Turned a quarter clockwise, the photo's red left half is now on top.
        assertEquals(255, Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4)), 40);
        // The tolerance of 40 allows for JPEG colour loss.
        assertEquals(255, Color.blue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4)), 40);
        assertTrue(new File(picture(0).getPath()).exists());
        // The add tile counts pictures against the limit of nine.
        assertEquals("1/9", label());
    }

    @Test
    public void albumPicturesAreAddedOnce() throws Exception {
        File camera = folder.newFolder("DCIM");
        // DCIM holds three of the four pictures, so the album should show only its a, b and c.
        Host.listInImageStore(Host.writeJpeg(new File(camera, "a.jpg"), 300, 200, 1),
                Host.writeJpeg(new File(folder.newFolder("Download"), "x.jpg"), 300, 200, 1),
                Host.writeJpeg(new File(camera, "b.jpg"), 300, 200, 1),
                Host.writeJpeg(new File(camera, "c.jpg"), 300, 200, 1));
        Intent album = Host.pick(activity, AlertDialog.BUTTON_NEGATIVE);
        // No pictures are on the screen yet, so the album is told the calling screen holds 0.
        assertEquals(0, album.getIntExtra("picCount", -1));

        PictureActivity albumScreen = Robolectric.buildActivity(PictureActivity.class, album).setup().get();
        GridView albumGrid = (GridView) albumScreen.findViewById(R.id.id_gridView);
        assertEquals(3, albumGrid.getAdapter().getCount());
        // Ticks the first and third tiles, a and c.
        albumGrid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        albumGrid.getChildAt(2).findViewById(R.id.id_item_image).performClick();
        albumScreen.findViewById(R.id.id_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(albumScreen).getResultCode());
        Intent chosen = shadowOf(albumScreen).getResultIntent();

        // The same answer arrives twice, and the grid must still hold each picture once.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, chosen);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, chosen);
        Host.waitFor(() -> grid.getAdapter().getCount() == 3);
        // Waits past the point where a duplicate would appear, so the count below is not read too
        // early.
        Thread.sleep(300);
        assertEquals("2/9", label());
        // Each copy is named share_ followed by a hex part and the picked name, and the two names
        // differ.
        assertTrue(new File(picture(0).getPath()).getName().matches("share_[0-9a-f]+_[ac]\\.jpg"));
        assertTrue(new File(picture(1).getPath()).getName().matches("share_[0-9a-f]+_[ac]\\.jpg"));
        assertFalse(picture(0).getPath().equals(picture(1).getPath()));
    }

    @Test
    public void deleteRemovesTileAndCopy() throws Exception {
        Host.takePhoto(activity, 400, 300, ExifInterface.ORIENTATION_NORMAL);
        // Keeps the two photos more than a second apart.
        Thread.sleep(1100);
        Host.takePhoto(activity, 300, 400, ExifInterface.ORIENTATION_NORMAL);
        ShareBitmap first = picture(0);
        ShareBitmap second = picture(1);

        grid.getChildAt(0).findViewById(R.id.img_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One picture and the add tile remain, and the second picture moves up to position 0.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(second, picture(0));
        // Deleting a tile also deletes its saved copy and leaves the other copy in place.
        assertFalse(new File(first.getPath()).exists());
        assertTrue(new File(second.getPath()).exists());
        assertEquals("1/9", label());
    }

    @Test
    public void brokenOrDeletedAlbumPictureCanBePickedAgain() throws Exception {
        File good = Host.writeJpeg(folder.newFile("good.jpg"), 300, 200, 1);
        // broken.jpg is an empty file, so it cannot be decoded.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(folder.newFile("broken.jpg").getPath(), good.getPath()));
        ArrayList<String> names = new ArrayList<>(Arrays.asList("broken.jpg", "good.jpg"));
        Intent chosen = new Intent().putStringArrayListExtra("picturePath", paths).putStringArrayListExtra("pictureName", names);
        shadowOf(activity).receiveResult(Host.pick(activity, AlertDialog.BUTTON_NEGATIVE), Activity.RESULT_OK, chosen);
        // Only the good picture loads, giving one picture plus the add tile.
        Host.waitFor(() -> grid.getAdapter().getCount() == 2);

        grid.getChildAt(0).findViewById(R.id.img_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the same files again after deleting good.jpg must add it once more, with a fresh
        // copy.
        shadowOf(activity).receiveResult(Host.pick(activity, AlertDialog.BUTTON_NEGATIVE), Activity.RESULT_OK, chosen);
        Host.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertTrue(new File(picture(0).getPath()).exists());
    }

    @Test
    public void albumRefusesTicksPastNine() throws Exception {
        File camera = folder.newFolder("DCIM");
        Host.listInImageStore(Host.writeJpeg(new File(camera, "a.jpg"), 300, 200, 1),
                Host.writeJpeg(new File(camera, "b.jpg"), 300, 200, 1));
        // Eight pictures already held leaves room for one more tick.
        Intent album = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class).putExtra("picCount", 8);
        PictureActivity albumScreen = Robolectric.buildActivity(PictureActivity.class, album).setup().get();
        GridView albumGrid = (GridView) albumScreen.findViewById(R.id.id_gridView);

        albumGrid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        albumGrid.getChildAt(1).findViewById(R.id.id_item_image).performClick();
        // Lets the handler's toast message run.
        shadowOf(Looper.getMainLooper()).idle();
        // The second tick is refused and the limit toast is shown.
        assertEquals(1, ((ImageGridAdapter) albumGrid.getAdapter()).getSelectedPaths().size());
        assertEquals("图片上限总数9张", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraRefusedWithNinePictures() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            paths.add(Host.writeJpeg(folder.newFile(i + ".jpg"), 40, 30, 1).getPath());
            names.add(i + ".jpg");
        }
        Intent chosen = new Intent().putStringArrayListExtra("picturePath", paths).putStringArrayListExtra("pictureName", names);
        shadowOf(activity).receiveResult(Host.pick(activity, AlertDialog.BUTTON_NEGATIVE), Activity.RESULT_OK, chosen);

        // The add tile is tapped while the nine pictures are still loading.
        assertNull(Host.pick(activity, AlertDialog.BUTTON_POSITIVE));
        // The limit toast explains the refusal, because the nine pictures still loading already
        // count toward the limit.
        assertEquals("图片上限总数9张", ShadowToast.getTextOfLatestToast());
        // Lets the background loads finish before the test ends.
        Host.waitFor(() -> grid.getAdapter().getCount() == 9);
    }

    /**
     * Returns the grid adapter's item at position, as the ShareBitmap it holds.
     */
    private ShareBitmap picture(int position) {
        return (ShareBitmap) grid.getAdapter().getItem(position);
    }

    /** The add tile's label. */
    private String label() {
        // Runs pending main-thread work first, so the label shows the latest count.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.text)).getText().toString();
    }
}
