/*
 * Robolectric tests for a user's portrait page. Each test logs in against a stub server, launches
 * the page for a user id, and checks one area: the header, the paged event list, following,
 * messaging, or replacing the head image or background. An image is replaced through a gallery
 * pick or a camera shot, followed by a crop. Helpers read the stub server's store while holding
 * its monitor, because the page's requests are handled while the test thread polls. Image tests
 * follow a fixed order: tap the picture, choose a popup menu item, answer the started intent, run
 * the crop screen, then wait for the upload to appear in the store under a per-user key.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class PeoplePortraitTest extends AppTestBase {

    /**
     * The system's media store, which the framework asks to turn a camera intent's file Uri into a
     * content Uri (apps targeting before Android 11); Robolectric has none, so this one answers
     * with the file Uri itself.
     */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded, so it stays registered under
            // its authority.
            return true;
        }

        /**
         * The remaining operations return null or zero, so call is the only one that gives an
         * answer.
         */
        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Registers the media store provider, logs in with the phone account and launches the page for
     * userId. The first start after launch must be WelcomeBackActivity_. Taking it off the queue
     * here means later nextStarted calls in the tests see only the page's own starts.
     */
    private PortraitActivity_ openPage(int userId) {
        // Registered before the page exists, so camera intents built later find a provider under
        // MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        PortraitActivity_ page = launch(PortraitActivity_.class,
                new Intent(app, PortraitActivity_.class).putExtra(PortraitActivity_.M_USER_ID_EXTRA, userId));
        assertEquals(WelcomeBackActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // A non-empty nickname is the sign that the header data has arrived and been bound.
        waitUntil("the header", () -> text(page, R.id.textNickname).length() > 0);
        return page;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts data rows only. The refreshable ListView wraps its adapter in a
     * HeaderViewListAdapter, so the wrapped adapter's count leaves out header and footer views.
     */
    private static int rows(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }


    /**
     * Counts fans by scanning every user for a follows entry naming userId. For example, if users
     * 1 and 7 follow 30, fansOf(30) is 2.
     */
    private int fansOf(int userId) {
        synchronized (server.store()) {
            int n = 0;
            for (Store.User u : server.store().users.values())
                n += u.follows.contains(userId) ? 1 : 0;
            return n;
        }
    }

    /**
     * Throws NullPointerException if the store has no user with the id who.
     */
    private boolean follows(int who, int whom) {
        synchronized (server.store()) {
            return server.store().users.get(who).follows.contains(whom);
        }
    }

    /**
     * Creates the parent directories, then writes a solid red PNG of width by height at the path
     * and returns the same File. The tests use 1200 by 1000 or 400 by 300 sources, so the uploaded
     * size shows what the crop produced.
     */
    private static File writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Acts as a tap by calling the most recent popup menu's click listener with the item. It fails
     * if no popup was shown.
     */
    private static void choose(int menuItem) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
    }

    /** Runs the crop screen the page started and hands its answer back to the page. */
    private void crop(PortraitActivity_ page) {
        // The next activity the page started must be the crop screen.
        Intent toCrop = nextStarted();
        assertEquals(CropImageActivity.class.getName(), toCrop.getComponent().getClassName());
        // setup() drives the crop activity through to resume. The next assertion requires that it
        // has already set RESULT_OK by then, without any user action.
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup();
        CropImageActivity cropper = controller.get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The result is delivered against the same intent, so the page can match it to the request
        // code it started the crop with.
        shadowOf(page).receiveResult(toCrop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    /**
     * Waits until the stub server has bytes stored under key, then returns them. Keys take the
     * form users/1/headimage.
     */
    private byte[] waitForUpload(String key) {
        waitUntil("the upload of " + key, () -> {
            synchronized (server.store()) {
                return server.store().uploads.containsKey(key);
            }
        });
        synchronized (server.store()) {
            return server.store().uploads.get(key);
        }
    }

    @Test
    public void anotherUsersPageShowsTheHeaderAndPagesTheirEvents() throws Exception {
        // User 4 is read from the seeded store, so the expected header values come from the same
        // data the server serves.
        Store.User user = server.store().users.get(4);
        PortraitActivity_ page = openPage(4);
        assertEquals(user.nickName, text(page, R.id.textNickname));
        assertEquals(user.sign, text(page, R.id.textSignature));
        assertEquals(server.store().groups.get(user.groupId).Name, text(page, R.id.textBelong));
        assertEquals(String.valueOf(user.follows.size()), text(page, R.id.concern_count));
        assertEquals(String.valueOf(fansOf(4)), text(page, R.id.fans_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.crown).getVisibility()); // user 4 is VIP
        assertEquals(View.VISIBLE, page.findViewById(R.id.send_message).getVisibility());
        // The unfollow label shows that the phone user already follows user 4 in the seeded store.
        assertEquals(app.getString(R.string.cancel_concern), text(page, R.id.concern_text));

        // More than 10 events are required so that a first page of 10 leaves at least one more
        // page to load.
        int events = 0;
        for (Store.EventItem e : server.store().events.values())
            events += e.userId == 4 ? 1 : 0;
        assertTrue(events > 10);
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.list_view);
        waitUntil("the first page of events", () -> rows(list) == 10);
        // Pulling up asks for the next page. For example, 14 events arrive as 10 and then 4. After
        // the last page the list is switched to pull-from-start only, which turns off further
        // loading from the end.
        pullUp(list);
        final int all = events;
        waitUntil("the next page of events", () -> rows(list) == all);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }

    @Test
    public void theOwnPageHidesFollowAndMessage() {
        // On the viewer's own page the crown still shows. The message and follow buttons are
        // INVISIBLE, so they keep their layout space.
        PortraitActivity_ page = openPage(StubServer.PHONE_USER_ID);
        // Expects the seeded nickname of the phone account.
        assertEquals("测试粉丝", text(page, R.id.textNickname));
        assertEquals(View.VISIBLE, page.findViewById(R.id.crown).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.send_message).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.concern).getVisibility());
    }

    @Test
    public void followAndUnfollowAnotherUser() {
        // Starting state: user 1 does not follow 30, and fans holds user 30's count before any
        // change.
        assertFalse(follows(1, 30));
        int fans = fansOf(30);
        PortraitActivity_ page = openPage(30);
        assertEquals(String.valueOf(fans), text(page, R.id.fans_count));
        assertEquals(app.getString(R.string.concern_somebody), text(page, R.id.concern_text));

        // The first tap follows. The label flips to the unfollow text once the server has
        // accepted, and the store then lists 30 among user 1's follows.
        click(page, R.id.concern);
        waitUntil("the follow", () -> app.getString(R.string.cancel_concern).equals(text(page, R.id.concern_text)));
        assertTrue(follows(1, 30));
        // A second instance is launched to read the fan count as served after the follow, which
        // must be one higher.
        PortraitActivity_ again = launch(PortraitActivity_.class,
                new Intent(app, PortraitActivity_.class).putExtra(PortraitActivity_.M_USER_ID_EXTRA, 30));
        waitUntil("the new fan count", () -> String.valueOf(fans + 1).equals(text(again, R.id.fans_count)));

        // A second tap on the first page reverses the follow and brings the count back to its
        // starting value.
        click(page, R.id.concern);
        waitUntil("the unfollow", () -> app.getString(R.string.concern_somebody).equals(text(page, R.id.concern_text)));
        assertFalse(follows(1, 30));
        assertEquals(fans, fansOf(30));
    }

    @Test
    public void headerOpensFollowedListFansListAndProfileDetails() {
        // Each header area starts a screen for user 4. The followed list and the fans list get the
        // id as an int extra; the detail screen gets the whole UserInfoResponse as a serializable
        // extra.
        PortraitActivity_ page = openPage(4);
        click(page, R.id.layout_concern);
        Intent concerns = nextStarted();
        assertEquals(ConcernListActivity_.class.getName(), concerns.getComponent().getClassName());
        assertEquals(4, concerns.getIntExtra(ConcernListActivity_.M_USER_ID_EXTRA, -1));
        click(page, R.id.layout_fans);
        Intent fans = nextStarted();
        assertEquals(FanListActivity_.class.getName(), fans.getComponent().getClassName());
        assertEquals(4, fans.getIntExtra(FanListActivity_.M_USER_ID_EXTRA, -1));
        click(page, R.id.textDetailInfo);
        Intent detail = nextStarted();
        assertEquals(PortraitDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, ((com.ralledex.fansv5.message.response.UserInfoResponse) detail
                .getSerializableExtra(PortraitDetailActivity_.M_USER_INFO_EXTRA)).Id);
    }

    @Test
    public void sendAMessageFromTheUserPage() {
        PortraitActivity_ page = openPage(30);
        click(page, R.id.send_message);
        SendMessageActivity_ send = follow(SendMessageActivity_.class);
        // Counted after the send screen opens, so any change can only come from that screen.
        int before = server.store().messages.size();

        // Sending empty text must leave the screen open and add no message.
        click(send, R.id.btn_custom_tv);
        settle();
        assertFalse("empty text sends nothing", send.isFinishing());
        assertEquals(before, server.store().messages.size());

        ((EditText) send.findViewById(R.id.edit_text)).setText("你好，交个朋友");
        // With text entered, sending closes the screen and shows the success toast.
        click(send, R.id.btn_custom_tv);
        waitUntil("the screen to close", send::isFinishing);
        assertEquals(app.getString(R.string.send_msg_succuess), ShadowToast.getTextOfLatestToast());
        // Takes the last value the store's messages iterate to and expects it to be the one just
        // sent: from the phone user to user 30, with the typed text.
        Store.Message last = null;
        synchronized (server.store()) {
            for (Store.Message m : server.store().messages.values())
                last = m;
        }
        assertEquals(StubServer.PHONE_USER_ID, last.senderId);
        assertEquals(30, last.receiverId);
        assertEquals("你好，交个朋友", last.content);
    }

    @Test
    public void changeTheHeadImageFromTheGallery() throws Exception {
        // Gallery flow on the viewer's own page: tap the head, choose the gallery item, answer the
        // chooser with a file Uri to a 1200 by 1000 PNG, then crop.
        PortraitActivity_ page = openPage(StubServer.PHONE_USER_ID);
        File picked = writePng(new File(app.getCacheDir(), "picked.png"), 1200, 1000);
        page.findViewById(R.id.head).performClick();
        choose(R.id.menu_gallery);
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The picked picture is returned as the result intent's data Uri.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // idle lets the page handle the result and start the crop screen before crop takes the
        // next start.
        idle();
        crop(page);

        // The head image is uploaded under user 1's key and measures 300 by 300, here cut from a
        // 1200 by 1000 source.
        byte[] upload = waitForUpload("users/1/headimage");
        Bitmap head = BitmapFactory.decodeByteArray(upload, 0, upload.length);
        assertEquals(300, head.getWidth());
        assertEquals(300, head.getHeight());
        waitUntil("the success toast",
                () -> app.getString(R.string.set_portrait_success).equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the camera file in the tests below, the picked file must still exist after the
        // upload.
        assertTrue("a gallery picture is kept", picked.exists());
    }

    @Test
    public void changeTheBackgroundWithTheCamera() throws Exception {
        // The camera intent names its output file in EXTRA_OUTPUT. The test stands in for the
        // camera by writing a PNG at that path and answering RESULT_OK with no data, because the
        // picture is already in the file.
        PortraitActivity_ page = openPage(StubServer.PHONE_USER_ID);
        page.findViewById(R.id.portrait_background).performClick();
        choose(R.id.menu_capture);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = writePng(new File(shot.getPath()), 1200, 1000);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        crop(page);

        byte[] upload = waitForUpload("users/1/background");
        Bitmap background = BitmapFactory.decodeByteArray(upload, 0, upload.length);
        // Only the width is checked for the background: 1000, from the 1200 by 1000 source.
        assertEquals(1000, background.getWidth());
        waitUntil("the success toast",
                () -> app.getString(R.string.set_background_success).equals(ShadowToast.getTextOfLatestToast()));
        // The camera's file is deleted once the background is set.
        assertFalse("the camera's file is removed", photo.exists());
    }

    @Test
    public void aHeadShotStillReachesTheHeadWhenTheSystemRecreatesThePageMeanwhile() throws Exception {
        PortraitActivity_ page = openPage(StubServer.PHONE_USER_ID);
        page.findViewById(R.id.head).performClick();
        choose(R.id.menu_capture);
        Intent camera = nextStarted();
        File photo = writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1200, 1000);
        // the system drops the page while the camera is open and builds it again from its saved state
        PortraitActivity_ again = recreated(page);
        // The result goes to the new instance, whose only way to know the shot was meant for the
        // head is its saved state.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        crop(again);

        byte[] upload = waitForUpload("users/1/headimage");
        assertEquals(300, BitmapFactory.decodeByteArray(upload, 0, upload.length).getWidth());
        // The absence of a background upload shows the recreated page kept the head as the target.
        assertFalse(server.store().uploads.containsKey("users/1/background"));
        // The removal is waited for rather than asserted at once, because it may follow the
        // upload.
        waitUntil("the camera's file to go", () -> !photo.exists());
    }

    @Test
    public void aCancelledCropUploadsNothing() throws Exception {
        PortraitActivity_ page = openPage(StubServer.PHONE_USER_ID);
        page.findViewById(R.id.head).performClick();
        choose(R.id.menu_capture);
        Intent camera = nextStarted();
        // A small 400 by 300 shot is enough because nothing is uploaded.
        File photo = writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // The crop screen is never run. Its start is taken and answered with RESULT_CANCELED
        // directly.
        Intent toCrop = nextStarted();
        shadowOf(page).receiveResult(toCrop, Activity.RESULT_CANCELED, null);
        // After settle the store holds no uploads at all, and the camera's file is gone even
        // though nothing was cropped.
        settle();
        assertTrue(server.store().uploads.isEmpty());
        assertFalse(photo.exists());
    }
}
