/*
 * Tests the main screen's wall tab: the friend wall of followed users' posts under the viewer's
 * header, the group wall's join flow, posting from the camera button and replacing the header
 * background. openWall logs in, opens the tab and returns its current fragment, and tests seed
 * posts into or read uploads from the server's store. The static png and pick helpers are also
 * used by the publish test to make image files and to choose popup menu items.
 */
package com.ralledex.fansv5.ui;

import static com.ralledex.fansv5.ui.SocialSearchTest.row;
import static com.ralledex.fansv5.ui.SocialSearchTest.rows;
import static com.ralledex.fansv5.ui.SocialSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Event;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;
import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class SocialWallTest extends AppTestBase {
    private MainActivity_ main;
    /**
     * The wall tab's fragment, kept so tests can reach its toolbar views such as the camera
     * button.
     */
    private FriendWallFragment walls;

    /** Opens the main screen's wall tab (skipping the welcome-back screen) and returns the wall shown. */
    private GroupFWFragment openWall(String account, boolean group) {
        login(account, StubServer.PASSWORD);
        main = launch(MainActivity_.class);
        nextStarted();
        click(main, R.id.rb_friend);
        walls = (FriendWallFragment) main.mFragmentFriend;
        // The group wall is chosen by its radio button, and idle lets the swap finish before the
        // current fragment is read.
        if (group) {
            walls.getView().findViewById(R.id.rbtn_group).performClick();
            idle();
        }
        return (GroupFWFragment) walls.mFragmentCur;
    }

    static ListView list(GroupFWFragment wall) {
        return ((PullToRefreshListView) wall.getView().findViewById(R.id.list_view)).getRefreshableView();
    }

    /** A small PNG file of the given size, as the picker or the camera would leave one. */
    static String png(String name, int width, int height) {
        try {
            // The image is written with ImageIO at the given size; an IOException fails the test
            // as an AssertionError.
            File file = File.createTempFile("img_" + name, ".png");
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
            return file.getPath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void pick(int menuItem) {
        // Calls the latest popup menu's listener directly with the item of that id, as if it had
        // been tapped.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
    }

    private Store.EventItem post(int userId, String content) {
        Store.EventItem e = new Store.EventItem();
        // Ids are 90000 plus the user id, so a second post by the same user replaces the first in
        // the store; the current time makes the post the newest.
        e.id = 90000 + userId;
        e.userId = userId;
        e.time = new Date().getTime();
        e.content = content;
        server.store().events.put(e.id, e);
        return e;
    }

    @Test
    public void friendWallShowsFollowedUsersEventsInPagesUnderTheViewersHeader() {
        // User 28 is not followed by the phone user and user 3 is; only the followed post may
        // appear, and as the newest it is row 0.
        post(28, "not followed");
        post(3, "followed");
        GroupFWFragment wall = openWall(StubServer.PHONE_ACCOUNT, false);
        ListView list = list(wall);
        // The friend wall loads 15 events to a page, 30 after pulling up.
        waitUntil("first page", () -> rows(list) == 15);
        assertEquals("followed", text(row(list, 0), R.id.content));
        pullUp((PullToRefreshListView) wall.getView().findViewById(R.id.list_view));
        waitUntil("second page", () -> rows(list) == 30);
        for (int i = 0; i < 30; i++) {
            assertTrue(((Event) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).UserId != 28);
        }
        assertEquals("测试粉丝", text(wall.mHeadView, R.id.name_text));
        assertEquals(View.VISIBLE, wall.mHeadView.findViewById(R.id.crown).getVisibility());
        assertEquals(View.GONE, wall.getView().findViewById(R.id.join).getVisibility());
    }

    @Test
    public void withoutAGroupTheJoinButtonPicksAGroupJoinsItAndShowsItsEvents() {
        // The e-mail account has no group, so the group wall stays empty and offers the join
        // button.
        GroupFWFragment wall = openWall(StubServer.EMAIL_ACCOUNT, true);
        View join = wall.getView().findViewById(R.id.join);
        waitUntil("join button", () -> join.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list(wall)));
        join.performClick();
        Intent started = nextStarted();
        GroupListActivity_ groups = launch(GroupListActivity_.class, started);
        ListView groupList = ((PullToRefreshListView) groups.findViewById(R.id.list_view)).getRefreshableView();
        waitUntil("groups", () -> rows(groupList) > 0);
        groupList.performItemClick(row(groupList, 0), groupList.getHeaderViewsCount(), 0);
        // The picked group goes back to the main screen, which joins it: the user's groupId
        // becomes the store's first group and that group's events load, 15 to a page.
        shadowOf(main).receiveResult(started, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        int first = server.store().groups.keySet().iterator().next();
        waitUntil("joined", () -> server.store().users.get(StubServer.EMAIL_USER_ID).groupId == first);
        waitUntil("group events", () -> rows(list(wall)) == 15);
        assertEquals(View.GONE, join.getVisibility());
    }

    @Test
    public void theCameraLeadsToPublishingAndTheWallRefreshesAfterThePost() {
        GroupFWFragment wall = openWall(StubServer.PHONE_ACCOUNT, false);
        ListView list = list(wall);
        waitUntil("first page", () -> rows(list) == 15);
        // A long press on the camera opens the composer without picking a picture, so the post is
        // text only.
        walls.getView().findViewById(R.id.camera).performLongClick();
        Intent started = nextStarted();
        PublishMessageActivity_ publish = launch(PublishMessageActivity_.class, started);
        ((EditText) publish.findViewById(R.id.content)).setText("新动态");
        click(publish, R.id.publish);
        waitUntil("published", publish::isFinishing);
        // Once the publish result reaches the main screen the wall reloads and shows the new post
        // first.
        shadowOf(main).receiveResult(started, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        waitUntil("refreshed", () -> text(row(list, 0), R.id.content).equals("新动态"));
    }

    @Test
    public void theBackgroundIsPickedCroppedAndUploaded() {
        GroupFWFragment wall = openWall(StubServer.PHONE_ACCOUNT, false);
        waitUntil("first page", () -> rows(list(wall)) == 15);
        wall.mHeadView.findViewById(R.id.background_img).performClick();
        pick(R.id.menu_gallery);
        Intent chooser = nextStarted();
        // The gallery choice opens a chooser, answered with a file URI for a freshly made picture.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String picked = png("picked", 60, 40);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        Intent cropIntent = nextStarted();
        // The crop screen runs on the intent the app started and its result is returned, after
        // which the cropped image is uploaded under the key users/1/background.
        CropImageActivity crop = launch(CropImageActivity.class, cropIntent);
        shadowOf(main).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil("upload", () -> server.store().uploads.containsKey("users/1/background"));
        waitUntil("toast", () -> main.getString(R.string.set_background_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
