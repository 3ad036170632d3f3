/*
 * Exercises the message screens for a logged-in phone user against the stub server's store. The
 * helpers received and unread recompute from the store what the screens should show, so every wait
 * compares UI or saved counts with server state. The tests cover the system and private tabs with
 * their unread flags, the more-menu actions, a detail screen that marks its message read and
 * deletes it, and replying to a private sender. Row views come straight from the list adapter, and
 * clicks go through the refreshable ListView.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.GetMessagesResponse;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ContentMessageTest extends AppTestBase {
    /**
     * The logged-in user; received counts only messages addressed to this id.
     */
    static final int ME = StubServer.PHONE_USER_ID;

    @Before
    public void logIn() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
    }

    @Test
    public void tabsListSystemAndPrivateMessagesWithUnreadFlagsAndSaveTheCounts() {
        MessageListActivity_ list = open();
        // Waits for both unread counts saved in prefs to match the store and for a full first
        // page, since the counts and the list arrive from separate calls.
        waitUntil("the counts and the list", () -> prefs.unreadSystemMsgCount().get() == unread(true)
                && prefs.unreadMsgCount().get() == unread(false) && list.mDataList.size() == list.mLimit);
        // The stub data must hold unread messages of both kinds, or the flag checks below prove
        // nothing.
        assertTrue(unread(true) > 0 && unread(false) > 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ic_left_flag).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ic_right_flag).getVisibility());

        // system tab first, newest first, a page of mLimit
        Store.Message newest = received(true).get(0);
        assertEquals(list.mLimit, list.mDataList.size());
        View row = row(list, 0);
        assertEquals(newest.content, text(row, R.id.tv_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ic_unread_flag).getVisibility());

        ((RadioButton) list.findViewById(R.id.rbtn_right)).setChecked(true);
        Store.Message newestPrivate = received(false).get(0);
        // Waiting on the first id as well as the size, because the system page already had mLimit
        // rows and the size alone would pass at once.
        waitUntil("the private messages", () -> list.mDataList.size() == list.mLimit
                && list.mDataList.get(0).Id == newestPrivate.id);
        row = row(list, 0);
        assertEquals(newestPrivate.content, text(row, R.id.tv_content));
        assertEquals(server.store().users.get(newestPrivate.senderId).nickName, text(row, R.id.tv_name));
    }

    @Test
    public void theMoreMenuMarksTheListedMessagesReadThenDeletesThem() {
        MessageListActivity_ list = open();
        // mark-all-read sends the listed ids, so the first page must be in before it is used
        waitUntil("the counts and the list", () -> prefs.unreadSystemMsgCount().get() > 0
                && list.mDataList.size() == list.mLimit);
        int privateUnread = unread(false);

        // Marks read only the rows in the list, which at this point are the system page.
        menu(list, R.id.menu_mark_all_read);
        // delete-all sends the listed ids, so the list must be loaded again before it is used
        waitUntil("all read", () -> prefs.unreadSystemMsgCount().get() == 0
                && list.findViewById(R.id.ic_left_flag).getVisibility() == View.INVISIBLE
                && list.mDataList.size() == list.mLimit);
        settle(); // reload() loads twice
        assertEquals(0, unread(true));
        // only the listed (system) messages
        assertEquals(privateUnread, unread(false));
        assertEquals(privateUnread, (int) prefs.unreadMsgCount().get());

        // Counts system messages on the server before the delete, to compare after it.
        int before = received(true).size();
        menu(list, R.id.menu_delete_all);
        // Delete-all removes the listed page only: with 25 system messages and mLimit 10, both the
        // store and the reloaded list end at 15.
        waitUntil("the rest", () -> received(true).size() == before - list.mLimit
                && list.mDataList.size() == before - list.mLimit);
        // After the delete, the list starts again from the newest message that is left.
        assertEquals(received(true).get(0).id, list.mDataList.get(0).Id);
    }

    @Test
    public void aMessageOpensItsDetailWhichMarksItReadAndDeletesIt() {
        MessageListActivity_ list = open();
        waitUntil("the messages", () -> list.mDataList.size() > 0);
        GetMessagesResponse.MessageInfo first = list.mDataList.get(0);
        // The newest system message starts unread, so its detail can be seen marking it read.
        assertFalse(first.IsRead);
        Intent started = clickRow(list, 0);
        assertEquals(MessageDetailActivity_.class.getName(), started.getComponent().getClassName());

        MessageDetailActivity_ detail = launch(MessageDetailActivity_.class, started);
        assertEquals(first.Content, text(detail.getWindow().getDecorView(), R.id.tv_content));
        // a system message has no sender to reply to
        assertEquals(View.GONE, detail.findViewById(R.id.btn_reply).getVisibility());
        // Opening the detail alone marks the message read on the server.
        waitUntil("read on the server", () -> server.store().messages.get(first.Id).read);

        click(detail, R.id.btn_delete);
        waitUntil("the delete", () -> detail.isFinishing());
        assertNull(server.store().messages.get(first.Id));

        int unreadLeft = unread(true);
        // Even a cancelled result makes the list reload, so the deleted row leaves and the saved
        // count follows the store.
        shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
        waitUntil("the reload", () -> list.mDataList.size() > 0 && list.mDataList.get(0).Id != first.Id
                && prefs.unreadSystemMsgCount().get() == unreadLeft);
    }

    @Test
    public void aPrivateMessageRepliesToItsSender() {
        MessageListActivity_ list = open();
        waitUntil("the messages", () -> list.mDataList.size() > 0);
        ((RadioButton) list.findViewById(R.id.rbtn_right)).setChecked(true);
        // A nonzero SenderId shows the private page has replaced the system one, whose messages
        // carry sender 0.
        waitUntil("the private messages", () -> list.mDataList.size() > 0 && list.mDataList.get(0).SenderId != 0);
        GetMessagesResponse.MessageInfo message = list.mDataList.get(0);
        String sender = server.store().users.get(message.SenderId).nickName;

        MessageDetailActivity_ detail = launch(MessageDetailActivity_.class, clickRow(list, 0));
        assertEquals(sender, text(detail.getWindow().getDecorView(), R.id.tv_name));
        click(detail, R.id.btn_reply);
        Intent started = nextStarted();
        assertEquals(SendMessageActivity_.class.getName(), started.getComponent().getClassName());
        SendMessageActivity_ send = launch(SendMessageActivity_.class, started);
        // The reply screen's title is a fixed prefix followed by the sender's nickname.
        assertEquals("回复" + sender, text(send.getWindow().getDecorView(), R.id.title));

        // empty text sends nothing
        int count = server.store().messages.size();
        // A tap with the text field empty must neither add a message nor close the screen.
        click(send, R.id.btn_custom_tv);
        settle();
        assertEquals(count, server.store().messages.size());
        assertFalse(send.isFinishing());

        ((EditText) send.findViewById(R.id.edit_text)).setText("谢谢关注");
        click(send, R.id.btn_custom_tv);
        waitUntil("the send", () -> send.isFinishing());
        assertEquals(app.getString(R.string.send_msg_succuess), ShadowToast.getTextOfLatestToast());
        // The loop leaves sent at the last message the map iterates, and the checks below treat
        // that one as the reply just sent.
        Store.Message sent = null;
        for (Store.Message m : server.store().messages.values()) {
            sent = m;
        }
        assertEquals(ME, sent.senderId);
        assertEquals(message.SenderId, sent.receiverId);
        assertEquals("谢谢关注", sent.content);
    }

    private MessageListActivity_ open() {
        MessageListActivity_ list = launch(MessageListActivity_.class);
        // Consumes the welcome screen that the app's first start records, so later nextStarted
        // calls see the screen under test.
        nextStarted(); // welcome back
        return list;
    }

    /** The messages the phone user received of one kind, newest first, as the server holds them. */
    private List<Store.Message> received(boolean system) {
        List<Store.Message> list = new ArrayList<Store.Message>();
        for (Store.Message m : server.store().messages.values()) {
            if (m.receiverId == ME && m.system == system) {
                // Inserting at index 0 reverses the map's order, so messages stored oldest first
                // come out newest first.
                list.add(0, m);
            }
        }
        return list;
    }

    /**
     * Unread messages of one kind for the phone user, counted from the server's store.
     */
    private int unread(boolean system) {
        int n = 0;
        for (Store.Message m : received(system)) {
            n += m.read ? 0 : 1;
        }
        return n;
    }

    private static View row(MessageListActivity list, int position) {
        // Builds a fresh row with no view to recycle, using the refreshable ListView as parent.
        return list.mAdapter.getView(position, null, (ListView) list.mListView.getRefreshableView());
    }

    private Intent clickRow(MessageListActivity list, int position) {
        ListView listView = (ListView) list.mListView.getRefreshableView();
        // performItemClick takes ListView positions, which count header views: with one header,
        // data row 0 is position 1.
        listView.performItemClick(row(list, position), position + listView.getHeaderViewsCount(), position);
        return nextStarted();
    }

    private void menu(MessageListActivity list, int itemId) {
        // The more button opens a PopupMenu; its listener is then called directly with the chosen
        // item, as a tap on that item would.
        click(list, R.id.btn_custom_tv);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ShadowPopupMenu shadow = Shadow.extract(popup);
        shadow.getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        // Lets the menu action's posted work start before the caller waits.
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
