/*
 * Checks the event detail screen reached from the friend wall: paged comments, deleting an event
 * or a comment, love and unlove, sending comments, forwarding, and the image gallery. Every test
 * starts with openEvent, which logs in, opens the friend tab, waits for the wall's first 15 rows
 * and taps one of them. That sets the shared fields wallList, event and detail that the helpers
 * use. Results are checked both on the screen and in the stub server's store, where comments and
 * events are counted by event id.
 */
package com.ralledex.fansv5.ui;

import static com.ralledex.fansv5.ui.SocialSearchTest.row;
import static com.ralledex.fansv5.ui.SocialSearchTest.rows;
import static com.ralledex.fansv5.ui.SocialSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.applidium.shutterbug.FetchableImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Event;
import com.ralledex.fansv5.message.EventComment;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Row rendering and text helpers come from SocialSearchTest through static imports.
 */
public class SocialEventTest extends AppTestBase {
    /**
     * Set by openEvent: the wall's list, the detail screen it opened, and the Event behind the
     * tapped row.
     */
    private ListView wallList;
    private EventDetailActivity_ detail;
    private Event event;

    /** Opens the index-th event of the friend wall, as a tap on its row does. */
    private void openEvent(int index) {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        MainActivity_ main = launch(MainActivity_.class);
        nextStarted(); // welcome back
        click(main, R.id.rb_friend);
        // The friend tab shows whichever fragment is current, and here that is the wall.
        GroupFWFragment wall = (GroupFWFragment) ((FriendWallFragment) main.mFragmentFriend).mFragmentCur;
        wallList = ((PullToRefreshListView) wall.getView().findViewById(R.id.list_view)).getRefreshableView();
        waitUntil("wall", () -> rows(wallList) == 15);
        // The Event is read from the adapter before the click, so the field holds the tapped row's
        // data object.
        event = (Event) wallList.getAdapter().getItem(wallList.getHeaderViewsCount() + index);
        // Passes the rendered row view together with its position after the headers, as a real tap
        // would.
        wallList.performItemClick(row(wallList, index), wallList.getHeaderViewsCount() + index, 0);
        detail = follow(EventDetailActivity_.class);
    }

    private ListView comments() {
        return ((PullToRefreshListView) detail.findViewById(R.id.list_view)).getRefreshableView();
    }

    /**
     * Counts the stored comments whose eventId matches the opened event.
     */
    private int commentsOnServer() {
        int n = 0;
        for (Store.Comment c : server.store().comments.values()) {
            n += c.eventId == event.Id ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads a count shown in the detail screen's button bar.
     */
    private String count(int id) {
        return text(detail.eventButtons, id);
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void commentsLoadInPagesAndTheViewerDeletesHisOwn() {
        openEvent(0); // the newest, the viewer's own, with many comments
        ListView list = comments();
        int all = commentsOnServer();
        // The first page holds 20 comments. The pull-up loads the rest until the list holds every
        // stored comment for the event.
        waitUntil("first page", () -> rows(list) == 20);
        pullUp((PullToRefreshListView) detail.findViewById(R.id.list_view));
        waitUntil("second page", () -> rows(list) == all);
        // only the viewer's own comments offer delete
        int own = -1;
        // Each row's delete button must be visible exactly when the comment's user is the viewer.
        // own ends up as the last such row.
        for (int i = 0; i < all; i++) {
            boolean mine = ((EventComment) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).UserId
                    == StubServer.PHONE_USER_ID;
            assertEquals(mine, row(list, i).findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
            own = mine ? i : own;
        }
        EventComment comment = (EventComment) list.getAdapter().getItem(list.getHeaderViewsCount() + own);
        row(list, own).findViewById(R.id.btn_delete).performClick();
        // Deleting removes one row and the stored comment.
        waitUntil("deleted", () -> rows(list) == all - 1);
        assertFalse(server.store().comments.containsKey(comment.Id));
        // The shown comment count matches the CommentCount now held by the event object.
        assertEquals(String.valueOf(event.CommentCount), count(R.id.comment_count));
    }

    @Test
    public void aCommentersHeadOpensTheUserPage() {
        openEvent(0);
        ListView list = comments();
        waitUntil("comments", () -> rows(list) == 20);
        EventComment comment = (EventComment) list.getAdapter().getItem(list.getHeaderViewsCount());
        // Tapping the head image starts the user page with the commenter's id.
        row(list, 0).findViewById(R.id.head_image).performClick();
        Intent started = nextStarted();
        assertEquals(PortraitActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(comment.UserId, started.getIntExtra("mUserId", 0));
    }

    @Test
    public void theViewerDeletesHisOwnEventAfterConfirming() {
        openEvent(0);
        // The delete button asks for confirmation first, and idle() lets the dialog appear.
        detail.eventContent.delBtn.performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the event on the server and closes the detail screen.
        waitUntil("deleted", detail::isFinishing);
        assertFalse(server.store().events.containsKey(event.Id));
        // Idling lets the wall update, after which its first row is another event.
        idle();
        assertNotEquals(event.Id, ((Event) wallList.getAdapter().getItem(wallList.getHeaderViewsCount())).Id);
    }

    @Test
    public void loveAndUnloveChangeTheCount() {
        openEvent(0);
        int before = event.PlusCount;
        click(detail, R.id.btn_love);
        // Each tap flips the love state, both in the shown count and in the stored pluses set.
        waitUntil("loved", () -> count(R.id.love_count).equals(String.valueOf(before + 1)));
        assertTrue(server.store().events.get(event.Id).pluses.contains(StubServer.PHONE_USER_ID));
        click(detail, R.id.btn_love);
        waitUntil("unloved", () -> count(R.id.love_count).equals(String.valueOf(before)));
        assertFalse(server.store().events.get(event.Id).pluses.contains(StubServer.PHONE_USER_ID));

        // the answer goes to the event the tap was for, though the buttons show another one meanwhile
        Event other = (Event) wallList.getAdapter().getItem(wallList.getHeaderViewsCount() + 1);
        int otherCount = other.PlusCount;
        boolean otherLoved = other.IsPlus;
        // The love tap is sent and the buttons are then bound to another event before the reply
        // comes back.
        detail.eventButtons.findViewById(R.id.btn_love).performClick();
        detail.eventButtons.setData(other);
        // The server records the love for the event that was tapped.
        waitUntil("loved", () -> server.store().events.get(event.Id).pluses.contains(StubServer.PHONE_USER_ID));
        // settle() lets the reply be handled before checking that the other event's count, flag
        // and shown count are unchanged.
        settle();
        assertEquals(otherCount, other.PlusCount);
        assertEquals(otherLoved, other.IsPlus);
        assertEquals(String.valueOf(otherCount), count(R.id.love_count));
    }

    @Test
    public void aCommentIsSentFromTheCommentScreenAndAnEmptyOneIsRefused() {
        openEvent(1);
        int before = event.CommentCount;
        click(detail, R.id.btn_comment);
        EventCommentActivity_ comment = follow(EventCommentActivity_.class);
        // An empty comment is refused with an alert and nothing is sent.
        click(comment, R.id.customBtn);
        waitUntil("refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("评论内容不能为空", alertMessage());
        ((EditText) comment.findViewById(R.id.editContent)).setText("  说得好  ");
        click(comment, R.id.customBtn);
        waitUntil("sent", comment::isFinishing);
        assertEquals(before + 1, commentsOnServer());
        // The detail screen's count and its list both update once the comment screen closes.
        assertEquals(String.valueOf(before + 1), count(R.id.comment_count));
        ListView list = comments();
        waitUntil("reloaded", () -> rows(list) == before + 1 && text(row(list, 0), R.id.content).equals("说得好"));

        // deleting the last comment empties the list; the next one written shows in it again
        assertEquals(0, before);
        // The event's only comment is deleted, which leaves both the list and the store empty.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        waitUntil("deleted", () -> rows(list) == 0 && commentsOnServer() == 0);
        click(detail, R.id.btn_comment);
        EventCommentActivity_ again = follow(EventCommentActivity_.class);
        ((EditText) again.findViewById(R.id.editContent)).setText("再说一句");
        click(again, R.id.customBtn);
        waitUntil("sent again", again::isFinishing);
        // A comment written after the list became empty still shows up in it.
        waitUntil("shown", () -> rows(list) == 1 && text(row(list, 0), R.id.content).equals("再说一句"));
    }

    @Test
    public void anEventIsForwardedFromTheForwardScreen() {
        openEvent(0);
        int events = server.store().events.size();
        click(detail, R.id.btn_forward);
        EventForwardActivity_ forward = follow(EventForwardActivity_.class);
        ((EditText) forward.findViewById(R.id.editContent)).setText("转发一下");
        click(forward, R.id.customBtn);
        waitUntil("forwarded", forward::isFinishing);
        // Forwarding adds one event to the store.
        assertEquals(events + 1, server.store().events.size());
        Store.EventItem last = null;
        // Takes the last entry in the store's iteration order to be the new one. It must refer to
        // the forwarded event and carry the typed text.
        for (Store.EventItem e : server.store().events.values()) {
            last = e;
        }
        assertEquals(event.Id, last.refId);
        assertEquals("转发一下", last.content);
        // The forward count shows 1 after a single forward.
        assertEquals("1", count(R.id.forward_count));
    }

    @Test
    public void anImageOpensTheGalleryWhichZoomsAndClosesOnATap() {
        openEvent(2); // two images
        List<View> cells = new ArrayList<View>();
        // Collects the image cells of the event's image area in layout order.
        collect(detail.eventContent.findViewById(R.id.image_area), cells);
        assertEquals(2, cells.size());
        // Tapping the second image opens the gallery on that image, at index 1 of two.
        cells.get(1).performClick();
        ImageGalleryActivity_ gallery = follow(ImageGalleryActivity_.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The current page is the child whose left edge equals the pager's scroll offset. Child 0
        // is used if none matches.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        ImageView image = (ImageView) page.findViewById(R.id.image);
        View progress = page.findViewById(R.id.progressBar);
        // The progress bar goes INVISIBLE once the image has loaded.
        waitUntil("image", () -> progress.getVisibility() == View.INVISIBLE);
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);
        // A double tap zooms in, which shows as a larger first entry, the x scale, in the image
        // matrix.
        tap(image);
        tap(image);
        settle();
        image.getImageMatrix().getValues(after);
        assertTrue(after[0] > before[0]);
        assertFalse(gallery.isFinishing());
        // A single tap closes the gallery. settle() gives the tap time to be told apart from a
        // double tap.
        tap(image);
        settle();
        assertTrue(gallery.isFinishing());
    }

    /**
     * Sends a down and then an up at the view's centre, 10 ms apart, and idles so the view can
     * react.
     */
    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Walks the tree depth first and adds every FetchableImageView in child order. It does not
     * look inside the image views themselves.
     */
    private static void collect(View v, List<View> cells) {
        if (v instanceof FetchableImageView) {
            cells.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cells);
            }
        }
    }
}
