/*
 * Drives ServerHelper and ServerHelperNew against the exchange server from a signed-in home
 * screen. Every UpdaterData event is recorded as its RefreshObject and parameter. Each test fires
 * requests, then await pumps the main looper until the nth event of a given type appears. It then
 * checks DataStorage, the signed user's stats, the coins on screen or the dialog shown. actAs
 * swaps the signed user on the same activity, so one test can act as two users against the same
 * server data.
 */
package com.melvetia.like.vk.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melvetia.like.vk.AppTestSupport;
import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.UpdateDataInteface;
import com.melvetia.like.vk.UpdaterData;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.content.VkUser;
import com.melvetia.like.vk.fragments.AddGroupFragment;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.loader.RqTypeItemType;
import com.melvetia.vk.ItemType;
import com.melvetia.vk.messages.domain.GoogleInAppCredentials;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.exchange.ExchangeServer;

/** ServerHelper / ServerHelperNew against the exchange-server replacement, with the home screen shown. */
public class ServerHelperTest extends AppTestSupport {
    /**
     * Set by signInAndRecord, or by startApp in the test without a user.
     */
    private LikeVKActivity activity;
    /** Every event fired after sign-in: the RefreshObject and its objects. */
    private final List<Object[]> events = new ArrayList<Object[]>();
    /**
     * Registered only after sign-in, so events fired during sign-in are not recorded; the
     * parameter is stored as passed.
     */
    private final UpdateDataInteface recorder = (refreshObject, param) -> events.add(new Object[]{refreshObject, param});
    /**
     * Shared by the add, subscribe and listing tests; id 101 is what the server-side assertions
     * expect.
     */
    private final VkGroup group = new VkGroup(101, "Музыка каждый день");

    @Test
    public void loginThenStatsShowServerCoinsOnHome() throws Exception {
        VkUser user = signInAndRecord();
        ServerHelperNew.addGroup(group, activity);
        ServerHelperNew.upRepost("wall-101_1", activity);
        ServerHelperNew.likePost("wall1002_3", activity);
        ServerHelperNew.addUserForFriendship("1001", activity);
        // The group and friendship requests are counted as two adds, the repost as one up and the
        // like as one executed item.
        await(RqTypeEnum.RQ_SERV_ADD_ITEM_END, 2);
        await(RqTypeEnum.RQ_SERV_UP_ITEM_END, 1);
        await(RqTypeEnum.RQ_SERV_EXE_ITEM_END, 1);

        ServerHelper.loginInfo(activity); // the home screen asks for the stats at RQ_SERV_LOGIN_END
        await(RqTypeEnum.RQ_SERV_GET_USER_STATS_SUCCESS, 1);

        assertTrue(DataStorage.getInstance().isConnectedToServer());
        assertTrue(user.isInfoReceived());
        assertArrayEquals(new String[]{"101"}, user.getGroupRegistered());
        assertArrayEquals(new String[]{"wall-101_1"}, user.getRepostsUpped());
        assertArrayEquals(new String[]{"wall1002_3"}, user.getLikesReposted());
        assertArrayEquals(new String[]{"1001"}, user.getUsersRegisterForFriendship());
        for (String[] empty : new String[][]{user.getGroupsSubscribed(), user.getGroupUpped(),
                user.getRepostsReposted(), user.getRepostsRegistered(), user.getLikesUpped(),
                user.getLikesRegistered(), user.getUsersRequestedFriendship(), user.getUsersUppedForFriendship()}) {
            assertEquals(0, empty.length);
        }
        // Start bonus plus four changes, written in the order of the four calls above: -1, -10,
        // +1, -1.
        assertEquals(ExchangeServer.START_BONUS - 1 - 10 + 1 - 1, user.getPoints());
        // The home screen's tvCoins must show the same number as text.
        assertEquals(String.valueOf(user.getPoints()),
                ((TextView) activity.findViewById(R.id.tvCoins)).getText().toString());
    }

    @Test
    public void groupAddedTwiceAsksToUpAndIsListedForOthers() throws Exception {
        signInAndRecord();
        ServerHelperNew.addGroup(group, activity);
        await(RqTypeEnum.RQ_SERV_ADD_ITEM_SUCCESS, 1);

        // As 1002, adding the group 1001 already added must give ALREADY_REGISTRED, not success.
        actAs(1002);
        // The fragment is on screen before the add, and the already-added question is expected as
        // a dialog there.
        activity.replaceToFragment(new AddGroupFragment());
        ServerHelperNew.addGroup(group, activity);
        Object[] already = await(RqTypeEnum.RQ_SERV_ADD_ITEM_ALREADY_REGISTRED, 1);
        // The event parameter is an Object[] whose first element is the very VkGroup passed in,
        // not a copy.
        assertSame(group, ((Object[]) already[1])[0]);
        assertEquals(activity.getString(R.string.already_added_up_question), dialogText());

        // The group registered by 1001 must now be listed by id and as a loaded VkGroup.
        ServerHelperNew.getGroups(activity);
        await(RqTypeEnum.RQ_GET_VK_GROUPS_BY_SERVER_IDS, 1);
        assertEquals(Arrays.asList(101), DataStorage.getInstance().getGroupsIdsFromServer());
        assertEquals(101, ((VkGroup) DataStorage.getInstance().getGroupsFromServer().get(0)).id);
    }

    @Test
    public void upPutsItemFirstThenNewestRegistered() throws Exception {
        signInAndRecord();
        ServerHelperNew.addPost("wall1001_1", activity);
        ServerHelperNew.addPost("wall1001_2", activity);
        ServerHelperNew.addPost("wall1001_3", activity);
        await(RqTypeEnum.RQ_SERV_ADD_ITEM_END, 3);

        actAs(1002);
        ServerHelperNew.upRepost("wall1001_1", activity);
        await(RqTypeEnum.RQ_SERV_UP_ITEM_SUCCESS, 1);
        ServerHelperNew.getPosts(activity);
        await(RqTypeEnum.RQ_SERV_GET_ITEMS_SUCCESS, 1);

        assertEquals(Arrays.asList("wall1001_1", "wall1001_3", "wall1001_2"), DataStorage.getInstance().getPostsIds());
    }

    @Test
    public void subscribeReportsItemAndAddsThreeCoins() throws Exception {
        VkUser user = signInAndRecord();
        int coins = user.getPoints();

        ServerHelperNew.subToGroup(group, activity);
        RefreshObject done = (RefreshObject) await(RqTypeEnum.RQ_SERV_EXE_ITEM_SUCCESS, 1)[0];
        assertEquals(RqTypeItemType.GROUP, done.rqItemType);
        assertEquals("101", done.itemId);

        ServerHelper.getUserInfo(activity);
        await(RqTypeEnum.RQ_SERV_GET_USER_STATS_END, 1);
        assertArrayEquals(new String[]{"101"}, user.getGroupsSubscribed());
        assertEquals(coins + 3, user.getPoints());
    }

    @Test
    public void vipNeedsCredentialsThenIsListedAsVip() throws Exception {
        signInAndRecord();
        // A VIP item with no credentials must be refused with VIP_ERROR.
        ServerHelperNew.addVipItem(ItemType.VK_LIKE, "wall1001_1", null, activity);
        await(RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_ERROR, 1);

        // Credentials with sku, order id and token filled make the same VIP request succeed.
        GoogleInAppCredentials paid = new GoogleInAppCredentials();
        paid.sku = "like_vk_add_vip_like";
        paid.orderId = "GPA.1";
        paid.token = "token-1";
        ServerHelperNew.addVipItem(ItemType.VK_LIKE, "wall1001_1", paid, activity);
        await(RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_SUCCESS, 1);
        ServerHelperNew.getLikes(activity);
        await(RqTypeEnum.RQ_SERV_GET_ITEMS_SUCCESS, 1);

        assertEquals(Arrays.asList("wall1001_1"), DataStorage.getInstance().getLikesIds());
        // The VIP like must appear both in the plain likes list and in the VIP likes list.
        assertEquals(Arrays.asList("wall1001_1"), DataStorage.getInstance().getVipLikesIdsFromServer());
    }

    @Test
    public void serverDownFiresErrorAndShowsItsDialog() throws Exception {
        signInAndRecord();
        // With the server stopped, the stats request must end in STATS_ERROR and show the
        // error_get_data_vk dialog.
        server.stop();
        ServerHelper.getUserInfo(activity);
        await(RqTypeEnum.RQ_SERV_GET_USER_STATS_ERROR, 1);
        assertEquals(activity.getString(R.string.error_get_data_vk), dialogText());
    }

    @Test
    public void withoutSignedUserNothingIsSent() throws Exception {
        // Started but not signed in: adding and subscribing throw NoUserIdException at once.
        // getUserInfo fires no event even after the looper is idled.
        activity = startApp();
        UpdaterData.getInstance().addUpdateVkDataInteface(recorder);
        assertThrows(NoUserIdException.class, () -> ServerHelperNew.addGroup(group, activity));
        assertThrows(NoUserIdException.class, () -> ServerHelperNew.subToGroup(group, activity));
        ServerHelper.getUserInfo(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(0, events.size());
    }

    /** Signs 1001 in through the app (server login and stats done), then records the events. */
    private VkUser signInAndRecord() throws Exception {
        activity = signIn("1001");
        UpdaterData.getInstance().addUpdateVkDataInteface(recorder);
        return activity.getUserSigned();
    }

    /** Another user on the same activity; the server creates a user at its first request. */
    private void actAs(int id) {
        // Only the id is set on the new user.
        VkUser user = new VkUser();
        user.setId(id);
        activity.setUserSigned(user);
    }

    /** Runs the main looper until the nth event of this type has been fired; returns it. */
    private Object[] await(final RqTypeEnum type, final int nth) throws Exception {
        // One-element holder so the lambda can store the match.
        final Object[][] found = new Object[1][];
        waitUntil(() -> {
            int seen = 0;
            for (Object[] event : events) {
                // Each poll recounts all events from the start; seen rises only for the wanted
                // type, so nth is 1-based. For example await(ADD_ITEM_END, 3) returns the third
                // such event, even with other types fired between.
                if (((RefreshObject) event[0]).rqType == type && ++seen == nth) {
                    found[0] = event;
                }
            }
            // Stops waiting as soon as the nth match exists.
            return found[0] != null;
        });
        return found[0];
    }
}
