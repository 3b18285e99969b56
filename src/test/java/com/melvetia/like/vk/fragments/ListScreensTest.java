/*
 * Checks the earning lists for groups, likes, reposts and friends. Before each test user 1002
 * signs in and adds the items, then user 1001 signs in and works through them. `events` collects
 * the request type of every `UpdaterData` update, and the test uses it to wait for the server
 * reports. Taps are checked against the VK stub (membership, likes, reposts, friend requests), the
 * per-day counters in the local database and the coin total shown after a refresh, starting from
 * 10 coins.
 */
package com.melvetia.like.vk.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetia.like.vk.AppTestSupport;
import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.UpdateDataInteface;
import com.melvetia.like.vk.UpdaterData;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.content.UsersCountByDay;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.database.DataSource;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.server.ServerHelperNew;
import com.melvetia.vk.ItemType;
import com.melvetia.vk.messages.domain.GoogleInAppCredentials;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.vkapi.VkApiReplacement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListScreensTest extends AppTestSupport {
    /**
     * Filled by the listener registered in the setup; helpers clear it before an action so that
     * only events from that action count.
     */
    private final List<RqTypeEnum> events = new ArrayList<RqTypeEnum>();
    private VkApiReplacement vk;
    private LikeVKActivity other;

    @Before
    public void recordEventsAndSignInTheOtherUser() throws Exception {
        UpdaterData.getInstance().addUpdateVkDataInteface(new UpdateDataInteface() {
            public void dataWasUpdated(RefreshObject refreshObject, Object... param) {
                events.add(refreshObject.rqType);
            }
        });
        vk = VkApiReplacement.getInstance();
        // The later sign-in as 1001 uses the same setup, so items added through `other` belong to
        // a different user.
        other = signIn("1002"); // registers the items that user 1001 then works on
    }

    @Test
    public void groupsListMarksVipRowsAndSubscribeEarnsThreeCoins() throws Exception {
        ServerHelperNew.addGroup(new VkGroup(101, ""), other);
        GoogleInAppCredentials paid = new GoogleInAppCredentials();
        // The SKU and the token get the same value.
        paid.sku = paid.token = "like_vk_add_vip_group"; // another user bought VIP for group 103
        ServerHelperNew.addVipItem(ItemType.VK_GROUP, "103", paid, other);
        LikeVKActivity activity = signIn("1001");
        ListView list = openList(activity, 2, 2);
        // The VIP group's coin has a gold background and uses the selected tab colour; the
        // ordinary group's coin is blue with black text, and both offer +3.
        assertCoin(row(list, "103"), "+3", R.drawable.my_post_gold_coin, R.color.tab_selected_color);
        assertCoin(row(list, "101"), "+3", R.drawable.my_post_blue_coin, R.color.black);

        tapAndWaitForReport(row(list, "101"));
        assertTrue(vk.isMember(101, 1001));
        // After joining, the row offers nothing and the coin turns gray; passing 0 skips the
        // colour check.
        assertCoin(row(list, "101"), "", R.drawable.my_post_gray_coin, 0);
        // Subscribing earns 3: 10 + 3 = 13.
        assertEquals("13", coinsAfterRefresh(activity));
    }

    @Test
    public void vipMarkSurvivesTheListLoadedTwiceFromOneServerAnswer() {
        // The server lists 103 before 101 and marks only 103 as VIP, while the input list has 101
        // first.
        DataStorage.getInstance().setGroupsIdsFromServer(Arrays.asList(103, 101));
        DataStorage.getInstance().setVipGroupIdsFromServer(new ArrayList(Arrays.asList(103)));
        List groups = Arrays.asList(new VkGroup(101, "a"), new VkGroup(103, "b"));
        // The second pass reads the same stored server answer again, and 103 must still come first
        // and carry the VIP mark.
        for (int load = 0; load < 2; load++) {
            List shown = Utils.getFullListVkGroups(groups);
            assertTrue(((VkGroup) shown.get(0)).isVip);
            assertFalse(((VkGroup) shown.get(1)).isVip);
        }
    }

    @Test
    public void memberRowShowsDialogAndHideToggleDropsDoneRows() throws Exception {
        ServerHelperNew.addGroup(new VkGroup(101, ""), other);
        ServerHelperNew.addGroup(new VkGroup(102, ""), other);
        LikeVKActivity activity = signIn("1001");
        ListView list = openList(activity, 2, 2);
        // User 1001 is already a member of group 102, so tapping it shows a dialog instead of
        // joining.
        row(list, "102").performClick();
        assertEquals(activity.getString(R.string.already_member), dialogText());

        ImageView toggle = (ImageView) barView(activity, R.id.menu_hide_executed);
        toggle.performClick();
        // Two counted rows means group 101 plus the footer; the done group 102 is hidden.
        assertEquals(2, list.getCount());
        row(list, "101");
        assertEquals(R.drawable.visible_off_icon, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        // Turning the toggle off brings back both groups and the footer.
        assertEquals(3, list.getCount());
    }

    @Test
    public void freeResubscribeJoinsWithoutReportOrCoins() throws Exception {
        ServerHelperNew.addGroup(new VkGroup(101, ""), other);
        LikeVKActivity activity = signIn("1001");
        // Recorded as joined through the app, so a later tap counts as a free resubscribe.
        ServerHelperNew.subToGroup(new VkGroup(101, ""), activity); // joined through the app, left since
        final ListView list = openList(activity, 2, 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The row is ready once its coin text is empty, showing that the earlier
                // subscription was recognised.
                return coinText(list, "101").isEmpty();
            }
        });
        int coins = activity.getUserSigned().getPoints();
        events.clear();
        row(list, "101").performClick();
        assertEquals(activity.getString(R.string.free_resubscribe), ShadowToast.getTextOfLatestToast());
        // The list reload after the join marks the end of the action; no item report started and
        // the balance did not change.
        waitFor(RqTypeEnum.RQ_SERV_GET_ITEMS_SUCCESS);
        assertTrue(vk.isMember(101, 1001));
        assertFalse(events.contains(RqTypeEnum.RQ_SERV_EXE_ITEM_START));
        assertEquals(coins, activity.getUserSigned().getPoints());
    }

    @Test
    public void likeCountsReportsAndEarnsOneCoin() throws Exception {
        ServerHelperNew.addLike("wall-101_1", other);
        LikeVKActivity activity = signIn("1001");
        ListView list = openList(activity, 1, 1);
        // Like rows show the full post link in their text view.
        assertEquals("https://vk.com/wall-101_1", ((TextView) row(list, "wall-101_1").findViewById(R.id.tableRowText)).getText().toString());
        assertEquals("+1", coinText(list, "wall-101_1"));

        tapAndWaitForReport(row(list, "wall-101_1"));
        // `wall-101_1` becomes owner -101, item 1, of type post.
        assertTrue(vk.hasLiked("post", -101, 1, 1001));
        assertEquals(1, counter(activity, "table_users_likes_by_day"));
        // The liked row stops offering a coin, and the refresh shows 10 + 1 = 11.
        assertEquals("", coinText(list, "wall-101_1"));
        assertEquals("11", coinsAfterRefresh(activity));
    }

    @Test
    public void repostEarnsTwoCoinsButOwnPostIsRefused() throws Exception {
        ServerHelperNew.addPost("wall-101_1", other);
        ServerHelperNew.addPost("wall1001_1", other);
        final LikeVKActivity activity = signIn("1001");
        ListView list = openList(activity, 3, 2);
        // Tapping the user's own post, `wall1001_1`, gives only a toast, and no repost is made.
        row(list, "wall1001_1").performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.need_add_repost_to_group).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(vk.hasReposted(1001, 1, 1001));

        tapAndWaitForReport(row(list, "wall-101_1"));
        assertTrue(vk.hasReposted(-101, 1, 1001));
        assertEquals(1, counter(activity, "table_users_reposts_by_day"));
        assertEquals("", coinText(list, "wall-101_1"));
        // A repost earns 2, so the balance goes from 10 to 12.
        assertEquals("12", coinsAfterRefresh(activity));
    }

    @Test
    public void friendRequestCountsReportsAndCostsOneCoin() throws Exception {
        ServerHelperNew.addUserForFriendship("1003", other);
        LikeVKActivity activity = signIn("1001");
        ListView list = openList(activity, 4, 1);
        // Friend rows use `post_text` and `post_coin`, and the coin shows a cost of -1.
        assertEquals("https://vk.com/id1003", ((TextView) row(list, "1003").findViewById(R.id.post_text)).getText().toString());
        assertEquals("-1", coinText(list, "1003"));

        tapAndWaitForReport(row(list, "1003"));
        assertTrue(vk.hasFriendRequest(1001, 1003));
        assertEquals(1, counter(activity, "table_users_req_fr_by_day"));
        // Sending the friend request costs 1: 10 - 1 = 9.
        assertEquals("9", coinsAfterRefresh(activity));
    }

    @Test
    public void friendRequestNeedsACoin() throws Exception {
        ServerHelperNew.addUserForFriendship("1003", other);
        final LikeVKActivity activity = signIn("1001");
        // Upping a group takes all 10 starting coins.
        ServerHelperNew.upGroup(new VkGroup(104, ""), activity); // spends the 10 coins
        ListView list = openList(activity, 4, 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getUserSigned().getPoints() == 0;
            }
        });
        row(list, "1003").performClick();
        // Runs the main looper so that the refusal dialog is shown before its text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.you_have_not_enough_coins), dialogText());
        // With 0 coins the request is never sent to VK.
        assertFalse(vk.hasFriendRequest(1001, 1003));
    }

    private void tapAndWaitForReport(View row) throws Exception {
        // Clearing first keeps a success event from an earlier tap from ending this wait.
        events.clear();
        row.performClick();
        waitFor(RqTypeEnum.RQ_SERV_EXE_ITEM_SUCCESS);
    }

    private void waitFor(final RqTypeEnum event) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /** Refreshes the user's stats from the server; the coins in the drawer's header row. */
    private String coinsAfterRefresh(LikeVKActivity activity) throws Exception {
        // Old events are dropped so that only the stats reply to this refresh ends the wait.
        events.clear();
        barView(activity, R.id.menu_refresh).performClick();
        waitFor(RqTypeEnum.RQ_SERV_GET_USER_STATS_SUCCESS);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Row 0 of the drawer is built fresh from the adapter, so it shows the value after the
        // refresh.
        View header = drawer.getAdapter().getView(0, null, drawer);
        return ((TextView) header.findViewById(R.id.menu_item_user_points)).getText().toString();
    }

    private static int counter(LikeVKActivity activity, String table) {
        // Exactly one per-day row must exist for user 1001 in the given table; its count is
        // returned.
        List rows = DataSource.getInstance(activity).getAllRecords(table, "user_vk_id = ?", new String[]{"1001"}, null);
        assertEquals(1, rows.size());
        return ((UsersCountByDay) rows.get(0)).getCount();
    }

    private static String coinText(ListView list, String id) {
        return coin(row(list, id)).getText().toString();
    }

    private static TextView coin(View row) {
        View coin = row.findViewById(R.id.tablerowButton);
        // Group, like and repost rows use `tablerowButton`; friend rows have no such view and use
        // `post_coin` instead.
        return (TextView) (coin != null ? coin : row.findViewById(R.id.post_coin));
    }

    private static void assertCoin(View row, String text, int background, int textColor) {
        TextView coin = coin(row);
        assertEquals(text, coin.getText().toString());
        assertEquals(background, shadowOf(coin.getBackground()).getCreatedFromResId());
        // A colour of 0 skips the text colour check.
        if (textColor != 0) {
            assertEquals(row.getResources().getColor(textColor), coin.getCurrentTextColor());
        }
    }
}
