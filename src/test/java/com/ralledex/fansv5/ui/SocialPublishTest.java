/*
 * Exercises the post composer: picking images through the gallery menu, removing one, publishing
 * text privately, and the failures that must stop a post. pickImages replays the add button, the
 * menu choice and the picker's result, and tests then compare what the server stored for the
 * newest event. The png and pick helpers come from SocialWallTest, and the picker's answer carries
 * the chosen file paths under "all_path".
 */
package com.ralledex.fansv5.ui;

import static com.ralledex.fansv5.ui.SocialWallTest.pick;
import static com.ralledex.fansv5.ui.SocialWallTest.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SocialPublishTest extends AppTestBase {
    private PublishMessageActivity_ publish;

    private void openPublish() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        publish = launch(PublishMessageActivity_.class);
        nextStarted(); // welcome back
    }

    /** Add button, gallery, and the picker's answer; returns what the picker was asked. */
    private Intent pickImages(String... paths) {
        // Grid child 0 is the add button; images follow it in pick order.
        publish.imagesGrid.getChildAt(0).performClick();
        pick(R.id.menu_gallery);
        Intent picker = nextStarted();
        assertEquals("luminous.ACTION_MULTIPLE_PICK", picker.getAction());
        // The picker's answer is fed straight back as an OK result, and idle lets the grid take in
        // the paths before the caller reads it.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("all_path", new ArrayList<String>(Arrays.asList(paths))));
        idle();
        return picker;
    }

    /**
     * The event stored last in the store's iteration order, taken as the one just posted.
     */
    private Store.EventItem newest() {
        Store.EventItem last = null;
        for (Store.EventItem e : server.store().events.values()) {
            last = e;
        }
        return last;
    }

    @Test
    public void textAndPickedImagesLessOneRemovedArePublishedPrivately() {
        openPublish();
        String a = png("a", 40, 30), b = png("b", 30, 40), c = png("c", 20, 20);
        // The picker is told how many images are already held: 0 at first, then 2 once a and b are
        // in.
        assertEquals(0, pickImages(a, b).getIntExtra("lastImageCount", -1));
        assertEquals(2, pickImages(c).getIntExtra("lastImageCount", -1));
        // the grid holds the add button, then the images in order
        publish.imagesGrid.getChildAt(2).findViewById(R.id.btn_delete).performClick();
        idle();
        // Child 2 was b, so a and c remain in that order.
        assertEquals(Arrays.asList(a, c), publish.imagesGrid.getImagePathes());
        ((CheckBox) publish.findViewById(R.id.if_public)).setChecked(false);
        ((EditText) publish.findViewById(R.id.content)).setText("两张照片");
        click(publish, R.id.publish);
        waitUntil("published", publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertEquals(publish.getString(R.string.publish_message_success), ShadowToast.getTextOfLatestToast());
        Store.EventItem e = newest();
        assertEquals(StubServer.PHONE_USER_ID, e.userId);
        assertEquals("两张照片", e.content);
        assertFalse(e.isPublic);
        assertEquals(2, e.images.size());
        // The server records each uploaded image's width and height; a at 40x30 and c at 20x20
        // arrive at the sizes they were picked at.
        assertArrayEquals(new int[] { 40, 30 }, server.store().eventImages.get(e.images.get(0)));
        assertArrayEquals(new int[] { 20, 20 }, server.store().eventImages.get(e.images.get(1)));
    }

    @Test
    public void aPictureThatCannotBeSentOrShrunkStopsThePostWithTheDialogClosed() throws Exception {
        openPublish();
        // Counted before publishing so the end can show that neither failure added an event.
        int events = server.store().events.size();
        ((EditText) publish.findViewById(R.id.content)).setText("照片");
        // a picture removed from the device after it was picked can't be uploaded
        String gone = png("gone", 40, 30);
        pickImages(gone);
        // The file goes only after picking, so the grid still lists it when the post starts.
        new File(gone).delete();
        click(publish, R.id.publish);
        waitUntil("the dialog to close", () -> !publish.progressDialog.isShowing());
        // Checked once the progress dialog has closed: the toast is the generic text BaseResponse
        // gives for a null message.
        assertEquals(BaseResponse.getErrorMessage(null), ShadowToast.getTextOfLatestToast());

        // a large picture whose smaller copy can't be written (its place in the cache is taken)
        publish.imagesGrid.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        // Child 1, the missing picture, is removed first so only the large one is posted; at
        // 2400x1000 it gets a smaller copy written to the cache before upload.
        pickImages(png("large", 2400, 1000));
        File taken = new File(app.getCacheDir(), "event_upload_temp.jpg");
        // A directory sitting where event_upload_temp.jpg would be keeps that copy from being
        // written; the screen reports the image-processing failure, stays open and posts nothing.
        new File(taken, "in-the-way").mkdirs();
        click(publish, R.id.publish);
        waitUntil("the dialog to close", () -> !publish.progressDialog.isShowing());
        assertEquals("图片处理失败", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        assertEquals(events, server.store().events.size());
    }

    @Test
    public void nothingToSayIsNotSent() {
        openPublish();
        int events = server.store().events.size();
        // With no text and no images the post is refused with the say_something toast and nothing
        // reaches the store.
        click(publish, R.id.publish);
        settle();
        assertEquals(publish.getString(R.string.say_something), ShadowToast.getTextOfLatestToast());
        assertEquals(events, server.store().events.size());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void atMostNineImagesAreKept() {
        openPublish();
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) {
            ten[i] = png("p" + i, 10, 10);
        }
        // Ten picks are cut to nine, and the add button is hidden once the grid is full.
        pickImages(ten);
        assertEquals(9, publish.imagesGrid.getImagePathes().size());
        assertEquals(View.GONE, publish.imagesGrid.getChildAt(0).getVisibility());
    }
}
