/*
 * Robolectric tests of the comment screen's own controls. They cover its title and lone add tile
 * on opening, the clear button, the cancel button, and the discard question that both the back
 * button and the back key raise.
 */
package com.tordanix.msite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowAndShowReleaseActivityTest {

    private ShowAndShowReleaseActivity activity;

    @Before
    public void openScreen() {
        // Opens the screen the way another screen opens it, with product and order fields in its
        // bean.
        activity = ShowAndShowReleaseExample.openCommentScreen();
    }

    @Test
    public void opensWithTitleAndAddTile() {
        assertEquals("发表点评", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = Host.pictureGrid(activity);
        // With no pictures the grid holds only the add tile.
        assertEquals(1, grid.getChildCount());
        TextView label = (TextView) grid.getChildAt(0).findViewById(R.id.text);
        assertTrue(label.isShown());
        assertEquals("添加图片", label.getText().toString());
    }

    @Test
    public void clearEmptiesComment() {
        EditText content = (EditText) activity.findViewById(R.id.content);
        content.setText("这家店的东西很好，下次还来买。");
        activity.findViewById(R.id.clear_txt).performClick();
        assertEquals("", content.getText().toString());
    }

    @Test
    public void cancelClosesScreen() {
        activity.findViewById(R.id.w_cancle_realease).performClick();
        // Cancel closes the screen without asking.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndBackKeyAskBeforeDiscarding() {
        activity.findViewById(R.id.tv_back).performClick();
        AlertDialog dialog = discardDialog();
        // Declining keeps the screen open; idling the looper lets the dismissal take effect.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The hardware back key raises the same question, and accepting it finishes the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        discardDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Fails unless the newest dialog is showing with the discard question as its title, then
     * returns that dialog.
     */
    private static AlertDialog discardDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否放弃本次编辑？", shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}
