/*
 * Drives the group list screen against the test server in three ways: as a selector that pages
 * through every group and hands the tapped one back, as a star's group list where joining needs a
 * confirmation, and as the place a new group is created from. Each test logs in the phone account,
 * launches the screen through open, and reads rows with the row, rows and text helpers shared from
 * SocialSearchTest. Expected values come from the server's store, and lists built from it are
 * compared with rows index for index, so the tests assume the screen shows groups in the store's
 * iteration order.
 */
package com.ralledex.fansv5.ui;

import static com.ralledex.fansv5.ui.SocialSearchTest.row;
import static com.ralledex.fansv5.ui.SocialSearchTest.rows;
import static com.ralledex.fansv5.ui.SocialSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Group;
import com.ralledex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialGroupTest extends AppTestBase {
    /**
     * Set by open; every test calls open first, since the helpers below read these fields.
     */
    private GroupListActivity_ groups;
    private ListView list;

    /** Opens the group list with the given extras, as its callers do. */
    private void open(Intent extras) {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        groups = launch(GroupListActivity_.class, extras.setClass(app, GroupListActivity_.class));
        nextStarted(); // welcome back
        // The pull-to-refresh wrapper holds the real ListView, whose header and footer views are
        // why the shared helpers offset row positions.
        list = ((PullToRefreshListView) groups.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** The star's groups, as the star page opens them with the viewer's group. */
    private List<Group> openForStar1() {
        // The viewer's current group is looked up through the user's groupId and passed in as
        // mGroup; the joining test expects it to be the first of star 1's groups, shown as joined.
        Group mine = server.store().groups.get(server.store().users.get(StubServer.PHONE_USER_ID).groupId);
        open(new Intent().putExtra("mStarId", 1).putExtra("mGroup", mine));
        // Star 1's groups are collected in store order to match the rows one for one, and the wait
        // ends only once the list holds exactly that many.
        List<Group> ofStar = new ArrayList<Group>();
        for (Group g : server.store().groups.values()) {
            if (g.StarId == 1) {
                ofStar.add(g);
            }
        }
        waitUntil("groups", () -> rows(list) == ofStar.size());
        return ofStar;
    }

    /**
     * Label of a data row's join button, which reads either the joined or the join string.
     */
    private String joinText(int index) {
        return text(row(list, index), R.id.join);
    }

    @Test
    public void inSelectorModeGroupsLoadInPagesAndATapReturnsTheGroup() {
        open(new Intent().putExtra("mSelecter", true).putExtra("mCanCreateGroup", false));
        // A page holds 20 groups; the pull-up load adds the remaining 6, so 26 groups are listed
        // in all.
        waitUntil("first page", () -> rows(list) == 20);
        assertEquals(View.GONE, groups.findViewById(R.id.create_group).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.join).getVisibility());
        pullUp((PullToRefreshListView) groups.findViewById(R.id.list_view));
        waitUntil("second page", () -> rows(list) == 26);
        // performItemClick takes an adapter position, so data index 21 is shifted by the header
        // count; the group handed back must be the 22nd in store order.
        list.performItemClick(row(list, 21), list.getHeaderViewsCount() + 21, 0);
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        Group picked = (Group) shadowOf(groups).getResultIntent().getSerializableExtra("group");
        assertEquals(new ArrayList<Group>(server.store().groups.values()).get(21).Id, picked.Id);
    }

    @Test
    public void aStarsGroupIsJoinedOnlyAfterConfirming() {
        List<Group> ofStar = openForStar1();
        assertEquals(ofStar.get(1).Name, text(row(list, 1), R.id.group));
        assertEquals(groups.getString(R.string.joined), joinText(0));
        assertEquals(groups.getString(R.string.join), joinText(1));
        row(list, 1).findViewById(R.id.join).performClick();
        // Cancelling leaves the membership untouched, so after the queued work settles the viewer
        // is still in the star's first group.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(ofStar.get(0).Id, server.store().users.get(StubServer.PHONE_USER_ID).groupId);
        row(list, 1).findViewById(R.id.join).performClick();
        // Confirming sends the join; the store changes first, then row 1 is relabelled joined and
        // row 0 join, since the user holds a single groupId.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("joined", () -> server.store().users.get(StubServer.PHONE_USER_ID).groupId == ofStar.get(1).Id);
        waitUntil("shown", () -> joinText(1).equals(groups.getString(R.string.joined)));
        assertEquals(groups.getString(R.string.join), joinText(0));
        // Leaving by the back button still hands back the group now joined.
        click(groups, R.id.back_btn);
        assertEquals(ofStar.get(1).Id, ((Group) shadowOf(groups).getResultIntent().getSerializableExtra("group")).Id);
    }

    @Test
    public void aCreatedGroupComesBackJoinedAndNamesAreChecked() {
        List<Group> ofStar = openForStar1();
        click(groups, R.id.create_group);
        Intent started = nextStarted();
        CreateGroupActivity_ create = launch(CreateGroupActivity_.class, started);
        EditText name = (EditText) create.findViewById(R.id.name_edit);
        // An empty name is refused with the group-name hint toast.
        click(create, R.id.btn_create);
        assertEquals(create.getString(R.string.hint_group_name), ShadowToast.getTextOfLatestToast());
        // Reusing star 1's first group name gets the server's refusal message, which the screen
        // shows as a toast.
        name.setText(ofStar.get(0).Name);
        click(create, R.id.btn_create);
        waitUntil("refused", () -> "群组名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        name.setText("新的后援会");
        click(create, R.id.btn_create);
        waitUntil("created", create::isFinishing);
        // The created group is taken as the last one in store iteration order.
        Group created = null;
        for (Group g : server.store().groups.values()) {
            created = g;
        }
        assertEquals("新的后援会", created.Name);
        assertEquals(1, created.StarId);
        assertEquals(created.Id, server.store().users.get(StubServer.PHONE_USER_ID).groupId);
        // Create's result is fed back to the group list by hand; the list reloads with one more
        // row, and that last row shows the new group as joined.
        shadowOf(groups).receiveResult(started, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitUntil("reloaded", () -> rows(list) == ofStar.size() + 1);
        assertEquals(groups.getString(R.string.joined), joinText(ofStar.size()));
    }
}
