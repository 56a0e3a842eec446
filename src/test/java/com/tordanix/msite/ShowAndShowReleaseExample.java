package com.tordanix.msite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tordanix.msite.bean.PublishBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Opens the comment screen as another screen of the app does and writes what it shows to
 * target/screen.png. Run: mvn -q test -Dtest=ShowAndShowReleaseExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAndShowReleaseExample {

    /** Does what another screen of the app does to open the comment screen: start() with a bean. */
    static ShowAndShowReleaseActivity openCommentScreen() {
        // SubmitCommentTest expects these two values in the server's record.
        PublishBean publishBean = new PublishBean();
        publishBean.bindData.put("productId", "1024");
        publishBean.bindData.put("orderId", "A77");
        Application application = RuntimeEnvironment.getApplication();
        ShowAndShowReleaseActivity.start(application, publishBean);
        // start() only starts the activity; the intent is taken from the application and built
        // here.
        Intent intent = shadowOf(application).getNextStartedActivity();
        // visible() lays the views out, so they have sizes and can be drawn.
        return Robolectric.buildActivity(ShowAndShowReleaseActivity.class, intent).setup().visible().get();
    }

    @Test
    public void showCommentScreen() throws Exception {
        ShowAndShowReleaseActivity activity = openCommentScreen();
        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only after visible(). createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working folder, and target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
