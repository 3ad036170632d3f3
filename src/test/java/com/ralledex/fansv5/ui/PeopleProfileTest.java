/*
 * Robolectric tests for the profile details screen reached from a user's portrait page. They cover
 * opening it, editing fields through dialogs and picker screens, saving to the stub server and
 * returning to the page. openDetail must run first. It stores the page and the intent that started
 * the details in fields, and openAgain relaunches from that same intent, so a test can reopen the
 * details after one instance has finished. Dialogs are answered through the latest AlertDialog
 * Robolectric recorded. Results from the city and group screens are handed back with receiveResult
 * against the intent that started them.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.City;
import com.ralledex.fansv5.message.Group;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PeopleProfileTest extends AppTestBase {
    /**
     * The portrait page that opened the details. It is kept so the details' result can be
     * delivered back to it.
     */
    private PortraitActivity_ page;
    /**
     * The intent the page started for the details. Every openAgain launches with it, and
     * receiveResult on the page matches against it.
     */
    private Intent toDetail;

    /** Opens the user's page as the viewer, then its profile details from the page. */
    private PortraitDetailActivity_ openDetail(int userId) {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        page = launch(PortraitActivity_.class,
                new Intent(app, PortraitActivity_.class).putExtra(PortraitActivity_.M_USER_ID_EXTRA, userId));
        // Takes the WelcomeBackActivity_ start off the queue, so the next start read is the
        // details screen.
        assertEquals(WelcomeBackActivity_.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil("the page", () -> ((TextView) page.findViewById(R.id.textNickname)).length() > 0);
        click(page, R.id.textDetailInfo);
        toDetail = nextStarted();
        assertEquals(PortraitDetailActivity_.class.getName(), toDetail.getComponent().getClassName());
        // The details are launched from the recorded intent rather than through the page, so
        // openAgain can repeat the launch.
        return openAgain();
    }

    private PortraitDetailActivity_ openAgain() {
        PortraitDetailActivity_ detail = launch(PortraitDetailActivity_.class, toDetail);
        // Text on the followed-stars item is taken as the sign that the profile has loaded.
        waitUntil("the followed stars", () -> item(detail, R.id.item_concern).getStatusText().length() > 0);
        return detail;
    }

    private static SettingsItemView item(Activity activity, int id) {
        return (SettingsItemView) activity.findViewById(id);
    }

    /**
     * The latest dialog's custom view must be an EditText. The text is typed into it and the
     * positive button pressed.
     */
    private void typeAndConfirm(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Dialog buttons answer through a message to the main thread. */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Reads the store each time, so values read after a save show what the server stored.
     */
    private Store.User me() {
        return server.store().users.get(StubServer.PHONE_USER_ID);
    }

    /**
     * The save button must be visible, which in these tests holds only after an edit. Success is
     * judged by the success toast.
     */
    private void save(PortraitDetailActivity_ detail) {
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_custom_tv).getVisibility());
        click(detail, R.id.btn_custom_tv);
        waitUntil("the save", () -> app.getString(R.string.change_user_info_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editFieldsByTheirDialogsAndSaveOnlyThoseFields() {
        Store.User before = me();
        // City and group are recorded to prove that the save leaves unedited fields unchanged.
        int city = before.cityId, group = before.groupId;
        PortraitDetailActivity_ detail = openDetail(StubServer.PHONE_USER_ID);
        assertEquals(before.sign, item(detail, R.id.item_signature).getInfo());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.panel_coin).getVisibility());
        // The save button is INVISIBLE before any edit.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_custom_tv).getVisibility());

        click(detail, R.id.item_name);
        typeAndConfirm("新昵称");
        assertEquals("新昵称", item(detail, R.id.item_name).getStatusText());
        click(detail, R.id.item_signature);
        typeAndConfirm("新的签名");
        assertEquals("新的签名", item(detail, R.id.item_signature).getInfo());
        click(detail, R.id.item_gender);
        // The gender list position 2 shows and saves as gender 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(CommonUtils.getGenderString(2), item(detail, R.id.item_gender).getStatusText());
        click(detail, R.id.item_constellation);
        // List position 6 shows and saves as constellation type 7, so the stored type is the
        // zero-based position plus one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        assertEquals(CommonUtils.getConstellationStringByType(7), item(detail, R.id.item_constellation).getStatusText());
        click(detail, R.id.item_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based, so month 4 is May and shows as 2001-05-06.
        picker.updateDate(2001, 4, 6);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2001-05-06", item(detail, R.id.item_birthday).getStatusText());

        save(detail);
        Store.User after = me();
        assertEquals("新昵称", after.nickName);
        assertEquals("新的签名", after.sign);
        assertEquals(2, after.gender);
        assertEquals(7, after.constellation);
        assertEquals("2001-05-06", after.birthday);
        assertEquals("fields not edited stay", city, after.cityId);
        assertEquals(group, after.groupId);
        // A successful save hides the button again.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_custom_tv).getVisibility());

        // Back after a save closes without asking and reports RESULT_OK.
        click(detail, R.id.back);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // After RESULT_OK the page is expected to show the new name and signature in its header.
        shadowOf(page).receiveResult(toDetail, Activity.RESULT_OK, null);
        waitUntil("the page to show the new name",
                () -> "新昵称".equals(((TextView) page.findViewById(R.id.textNickname)).getText().toString()));
        assertEquals("新的签名", ((TextView) page.findViewById(R.id.textSignature)).getText().toString());
    }

    @Test
    public void anotherUsersProfileIsReadOnlyAndListsTheirFollowedStars() {
        // Builds the expected followed-stars text: each star's name followed by one space,
        // trailing space included, in the order of the user's star list.
        Store.User other = server.store().users.get(3);
        StringBuilder names = new StringBuilder();
        for (int star : other.stars)
            names.append(server.store().stars.get(star).name).append(' ');
        PortraitDetailActivity_ detail = openDetail(3);
        assertEquals(names.toString(), item(detail, R.id.item_concern).getStatusText());
        assertEquals(other.nickName, item(detail, R.id.item_name).getStatusText());
        assertEquals(other.sign, item(detail, R.id.item_signature).getInfo());
        // The coin panel is hidden on another user's profile.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.panel_coin).getVisibility());

        // Taps on editable items open no dialog and start no screen when the profile is not the
        // viewer's.
        click(detail, R.id.item_name);
        click(detail, R.id.item_city);
        assertNull("no editing on another user's profile", ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The followed-stars item still opens the star list, with user 3's id.
        click(detail, R.id.item_concern);
        Intent stars = nextStarted();
        assertEquals(StarListActivity_.class.getName(), stars.getComponent().getClassName());
        assertEquals(3, stars.getIntExtra(StarListActivity_.USER_ID_EXTRA, -1));
    }

    @Test
    public void cityComesFromTheCityListAndIsSaved() {
        PortraitDetailActivity_ detail = openDetail(StubServer.PHONE_USER_ID);
        click(detail, R.id.item_city);
        Intent toCities = nextStarted();
        CityListActivity_ cities = launch(CityListActivity_.class, toCities);
        StickyListHeadersListView list = (StickyListHeadersListView) cities.findViewById(R.id.city_list);
        // Waits until every city in the store is listed, then scans adapter positions for the one
        // with the given name.
        waitUntil("the cities", () -> list.getAdapter().getCount() == server.store().cities.size());
        int index = 0;
        while (!((City) list.getAdapter().getItem(index)).Name.equals("上海"))
            index++;
        // The click goes to the wrapped ListView, where the rows live. The city list finishes at
        // once with its result.
        ListView rows = list.getWrappedList();
        rows.performItemClick(null, index, index);
        assertTrue(cities.isFinishing());
        shadowOf(detail).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        idle();
        assertEquals("上海", item(detail, R.id.item_city).getStatusText());

        save(detail);
        // The stored city id maps back to the chosen name, so the saved id is the one picked.
        assertEquals("上海", server.store().cities.get(me().cityId).Name);
    }

    @Test
    public void groupComesFromTheGroupList() {
        PortraitDetailActivity_ detail = openDetail(StubServer.PHONE_USER_ID);
        int oldGroup = me().groupId;
        click(detail, R.id.item_belong);
        Intent toGroups = nextStarted();
        GroupListActivity_ groups = launch(GroupListActivity_.class, toGroups);
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.list_view)).getRefreshableView();
        // More than three groups must be listed before scanning for a group other than the current
        // one.
        waitUntil("the groups", () -> list.getAdapter().getCount() > 3);
        int row = 0;
        Group chosen;
        // Skips rows showing the user's current group. Positions are offset by the header count
        // because adapter positions include headers.
        while ((chosen = (Group) list.getAdapter().getItem(list.getHeaderViewsCount() + row)).Id == oldGroup)
            row++;
        // The row view is built from the adapter, its join button tapped, and the confirmation
        // dialog accepted.
        View rowView = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        rowView.findViewById(R.id.join).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        final int joined = chosen.Id, position = list.getHeaderViewsCount() + row;
        // Joining changes the user's group on the server and relabels the row, before the details
        // screen saves anything.
        waitUntil("the join", () -> me().groupId == joined && app.getString(R.string.joined).equals(
                ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.join)).getText().toString()));
        click(groups, R.id.back_btn);
        // Leaving the group list hands its result to the details, which then show the joined
        // group's name.
        shadowOf(detail).receiveResult(toGroups, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        idle();
        assertEquals(chosen.Name, item(detail, R.id.item_belong).getStatusText());
    }

    @Test
    public void backWithUnsavedEditsAsksFirst() {
        String name = me().nickName;
        PortraitDetailActivity_ detail = openDetail(StubServer.PHONE_USER_ID);
        click(detail, R.id.item_name);
        // A name of only spaces counts as no edit. Back therefore closes at once, and the latest
        // dialog is still the name dialog.
        typeAndConfirm("   ");
        assertEquals("a blank name is no edit", name, item(detail, R.id.item_name).getStatusText());
        AlertDialog blank = ShadowAlertDialog.getLatestAlertDialog();
        click(detail, R.id.back);
        assertTrue(detail.isFinishing());
        assertEquals(blank, ShadowAlertDialog.getLatestAlertDialog());

        // "No" drops the edit
        detail = openAgain();
        click(detail, R.id.item_name);
        typeAndConfirm("不保存的名字");
        click(detail, R.id.back);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // With an edit pending, back shows the save warning and keeps the screen open.
        assertEquals(app.getString(R.string.save_warning), shadowOf(ask).getMessage().toString());
        assertFalse(detail.isFinishing());
        // The negative answer closes without saving and without RESULT_OK.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(detail.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(name, me().nickName);

        // "Yes" saves, then closes
        PortraitDetailActivity_ second = openAgain();
        click(second, R.id.item_name);
        typeAndConfirm("保存的名字");
        click(second, R.id.back);
        // The positive answer saves first and only then finishes with RESULT_OK.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the save and close", second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals("保存的名字", me().nickName);
    }
}
