/*
 * Robolectric tests of sending a comment: the rating and length checks, a full upload to a local
 * shop server, and a refused or failed upload. Requests leave through HttpURLConnection, so the
 * test points the http.proxyHost and http.proxyPort properties at a server on this machine. Plain
 * HTTP requests then reach that server whatever host SERVER_URL names. publish waits for the
 * loading dialog to close, which marks the end of an upload either way.
 */
package com.tordanix.msite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.ExifInterface;
import android.widget.EditText;
import android.widget.RatingBar;

import com.sun.net.httpserver.HttpServer;
import com.tordanix.msite.bean.ShareBitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import example.shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitCommentTest {

    private static final String COMMENT = "这家店的东西很好，下次还来买。";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShowAndShowReleaseActivity activity;
    private HttpServer server;

    @Before
    public void openScreen() {
        activity = ShowAndShowReleaseExample.openCommentScreen();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        // Clearing the proxy settings keeps them from leaking into later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void publishDeliversCommentToShop() throws Exception {
        File store = folder.newFolder();
        // Port 0 lets the system pick a free port, and the records land in store.
        server = ShopServer.start(0, store);
        File copy = addPicture();
        fillIn(4, COMMENT);

        Dialog loading = publish(server.getAddress().getPort());

        Properties record = new Properties();
        try (Reader in = new InputStreamReader(new java.io.FileInputStream(new File(store, "1.properties")), StandardCharsets.UTF_8)) {
            record.load(in);
        }
        assertEquals(COMMENT, record.getProperty("comment"));
        // Four stars arrive as the text 4.0.
        assertEquals("4.0", record.getProperty("score"));
        // The bean's bindData fields travel with the comment.
        assertEquals("1024", record.getProperty("productId"));
        assertEquals("A77", record.getProperty("orderId"));
        // One picture file for record 1 is stored.
        assertEquals(1, store.list((dir, name) -> name.startsWith("1-1-")).length);
        // A successful upload deletes the local copy.
        assertFalse(copy.exists());
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesUnratedOrShortComment() {
        fillIn(0, COMMENT);
        activity.findViewById(R.id.tv_publish).performClick();
        assertEquals("您还没有为星级打分", ShadowToast.getTextOfLatestToast());

        // This comment has nine characters, one short of the minimum of ten.
        fillIn(3, "九个字的评论太短了");
        // The realease control runs the same checks as tv_publish.
        activity.findViewById(R.id.realease).performClick();
        assertEquals("评论少于10个字", ShadowToast.getTextOfLatestToast());
        // An upload would have shown the loading dialog as it started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedOrFailedUploadKeepsPicture() throws Exception {
        File copy = addPicture();
        fillIn(5, COMMENT);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers HTTP 200 with a non-zero code, which JsonCallback routes to onError.
        server.createContext("/", exchange -> {
            byte[] answer = "{\"code\":1,\"msg\":\"shop closed\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        int port = server.getAddress().getPort();
        publish(port);
        // A refusal from the server keeps the copy for another try.
        assertTrue(copy.exists());

        server.stop(0);
        server = null;
        // With the server stopped, the same port refuses the connection, which gives onFailure;
        // the copy still stays.
        publish(port);
        assertTrue(copy.exists());
    }

    private File addPicture() throws Exception {
        Host.takePhoto(activity, 400, 300, ExifInterface.ORIENTATION_NORMAL);
        // Returns the saved copy of the grid's first picture, as a File.
        return new File(((ShareBitmap) Host.pictureGrid(activity).getAdapter().getItem(0)).getPath());
    }

    private void fillIn(float rating, String comment) {
        ((RatingBar) activity.findViewById(R.id.w_score)).setRating(rating);
        ((EditText) activity.findViewById(R.id.content)).setText(comment);
    }

    /** Sends the comment through a proxy on this machine and waits for the loading dialog to close. */
    private Dialog publish(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        activity.findViewById(R.id.tv_publish).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Waits until the dialog closes, which happens on success or failure.
        Host.waitFor(() -> !loading.isShowing());
        return loading;
    }
}
