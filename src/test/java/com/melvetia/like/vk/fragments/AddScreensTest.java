/*
 * Drives each add screen (groups, likes, reposts, friends) through the signed-in activity: text is
 * typed into a bar field, a button is pressed, and the resulting toast, dialog, point total and
 * registered ids are checked. Each test starts at 10 coins. Helpers `register` and `subscribe`
 * post requests straight to the exchange server beforehand, so that a test can start from items
 * that the same user or another user already added. Coin changes are traced in the per-test
 * comments: a free add costs 1, an up costs 10, and a subscription earns 3.
 */
package com.melvetia.like.vk.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvetia.like.vk.AppTestSupport;
import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;
import com.melvetia.vk.messages.ItemSubscribeRq;
import com.melvetia.vk.messages.RegisterItemRq;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import game.marshaler.json.v2.JsonEasyMarshaler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddScreensTest extends AppTestSupport {

    @Test
    public void groupSearchRefusalsThenAddSelected() throws Exception {
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 2);
        // Pressing add with nothing selected is refused with a toast rather than a dialog.
        activity.findViewById(R.id.btnFillMe).performClick();
        assertEquals(activity.getString(R.string.choose_public), ShadowToast.getTextOfLatestToast());
        ListView list = searchGroups(activity, "музыка", 3);
        assertEquals(Arrays.asList("Музыка каждый день", "Рок-музыка", "Музыка для своих"), names(list));
        // The third result is a closed group, and the app rejects it.
        list.performItemClick(null, 2, 0);
        activity.findViewById(R.id.btnFillMe).performClick();
        assertEquals(activity.getString(R.string.closed_ctrl), dialogText());
        // A search with the single result `киноклуб` gives a group that the app rejects as
        // private.
        searchGroups(activity, "киноклуб", 1).performItemClick(null, 0, 0);
        activity.findViewById(R.id.btnFillMe).performClick();
        assertEquals(activity.getString(R.string.private_ctrl), dialogText());

        // A full link finds just one group, the same one that appears first in the word search.
        list = searchGroups(activity, "https://vk.com/music_daily", 1);
        assertEquals(Arrays.asList("Музыка каждый день"), names(list));
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.btnFillMe).performClick();
        assertEquals(activity.getString(R.string.fill_me_free_question), dialogText());
        clickOk();
        waitForToast(R.string.adding_finished_successfully);
        // 10 - 1 for the free add gives 9.
        waitForPoints(activity, 9);
        assertTrue(shownFragment(activity) instanceof MainGroupsFragment);
        // The added group is recorded on the signed-in user under id 101.
        assertArrayEquals(new String[]{"101"}, activity.getUserSigned().getGroupRegistered());
    }

    @Test
    public void ownGroupsListedOnOpenAndUppedForTenCoins() throws Exception {
        register("1001", ItemType.VK_GROUP, "103");
        register("1001", ItemType.VK_GROUP, "104");
        // Register 103 (-1) and 104 (-1), then subscribe to 102 (+3).
        subscribe("1001", "102"); // 10 - 2 + 3 = 11 coins
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 2);
        // The user's two own groups are listed as soon as the screen opens, before any search is
        // run.
        ListView list = waitForRows(activity, 2);
        assertEquals(Arrays.asList("Новое кино", "Кино и сериалы"), names(list));
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.btnFillMe).performClick();
        assertEquals(activity.getString(R.string.up_me_free_question), dialogText());
        clickOk();
        waitForToast(R.string.up_finished_successfully);
        // An up costs 10, so 11 goes down to 1.
        waitForPoints(activity, 1);
    }

    @Test
    public void groupAddedByAnotherUserIsOfferedUp() throws Exception {
        register("1002", ItemType.VK_GROUP, "101");
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 2);
        searchGroups(activity, "vk.com/music_daily", 1).performItemClick(null, 0, 0);
        activity.findViewById(R.id.btnFillMe).performClick();
        // Accepts the free-add question; because user 1002 already added group 101, the app then
        // asks instead whether to up it.
        clickOk();
        waitForDialog(R.string.already_added_up_question);
        clickOk();
        waitForToast(R.string.up_finished_successfully);
        // Upping costs all 10 starting coins.
        waitForPoints(activity, 0);
    }

    @Test
    public void likeLinkWithoutIdRefusedThenWallLinkAdded() throws Exception {
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 1);
        // A link to a community page has no item id, so it cannot be liked.
        typeAndClick(activity, R.id.etSearch, "https://vk.com/music_daily", R.id.add_like_btn);
        assertEquals(activity.getString(R.string.only_with_repost), dialogText());
        typeAndClick(activity, R.id.etSearch, "https://vk.com/wall-101_1", R.id.add_like_btn);
        waitForToast(R.string.like_was_added_success);
        // A free like add costs 1: 10 - 1 = 9.
        waitForPoints(activity, 9);
        assertArrayEquals(new String[]{"wall-101_1"}, activity.getUserSigned().getLikesRegistered());
    }

    @Test
    public void postRegisteredForRepostsIsAddedAsLikeForOneCoin() throws Exception {
        register("1001", ItemType.VK_POST, "wall-101_1");
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 1);
        typeAndClick(activity, R.id.etSearch, "https://vk.com/wall-101_1", R.id.add_like_btn);
        waitForToast(R.string.like_was_added_success);
        // Registering the post for reposts cost 1, and adding it as a like costs 1 more: 10 - 1 -
        // 1 = 8.
        waitForPoints(activity, 8);
    }

    @Test
    public void likeAddedBeforeGoesToUpPath() throws Exception {
        // Registering the like costs 1, and the subscription below earns 3.
        register("1001", ItemType.VK_LIKE, "photo-101_5");
        subscribe("1001", "102"); // 12 coins
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 1);
        typeAndClick(activity, R.id.etSearch, "https://vk.com/photo-101_5", R.id.add_like_btn);
        // The same id was already added as a like, so the app goes straight to the paid up without
        // asking, and 12 - 10 leaves 2.
        waitForToast(R.string.paid_like_was_added_success);
        waitForPoints(activity, 2);
    }

    @Test
    public void likeAddedByAnotherUserIsOfferedUp() throws Exception {
        register("1002", ItemType.VK_LIKE, "video-103_7");
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 1);
        typeAndClick(activity, R.id.etSearch, "https://vk.com/video-103_7", R.id.add_like_btn);
        waitForDialog(R.string.was_sent_for_add);
        clickOk();
        waitForToast(R.string.paid_like_was_added_success);
        // The offered up costs 10 and takes the whole balance.
        waitForPoints(activity, 0);
    }

    @Test
    public void repostOnlyFromWallPostLinkThenAdded() throws Exception {
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 3);
        // Only wall post links can be added for reposts; a photo link is refused.
        typeAndClick(activity, R.id.searchText, "https://vk.com/photo-101_5", R.id.btnAddFree);
        assertEquals(activity.getString(R.string.addRepostWrongAlert), dialogText());
        typeAndClick(activity, R.id.searchText, "https://vk.com/wall-101_1", R.id.btnAddFree);
        waitForToast(R.string.addPostSubmited);
        waitForPoints(activity, 9);
        // The free repost add costs 1 coin, leaving 9.
        assertArrayEquals(new String[]{"wall-101_1"}, activity.getUserSigned().getRepostsRegistered());
    }

    @Test
    public void repostAddedByAnotherUserIsOfferedUp() throws Exception {
        register("1002", ItemType.VK_POST, "wall-103_1");
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 3);
        // A link with the post in its `w=` query part is read as post `wall-103_1`, which user
        // 1002 registered.
        typeAndClick(activity, R.id.searchText, "https://vk.com/kino_serials?w=wall-103_1", R.id.btnAddFree);
        waitForDialog(R.string.addPostAlredyRegistredAndOffer);
        clickOk();
        waitForToast(R.string.addPostSubmitedVip);
        waitForPoints(activity, 0);
    }

    @Test
    public void leftAddScreenStopsWatchingItsPageAddress() throws Exception {
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 1);
        MyWebView webView = (MyWebView) activity.findViewById(R.id.webView1);
        final List<String> seen = new ArrayList<String>();
        // Records every address the web view reports after the add screen has been left.
        webView.setOnUrlChangedListener(seen::add);
        activity.onBackPressed();
        // Runs the pending fragment change on the main looper so that the likes list is really
        // shown before the page load.
        ShadowLooper.idleMainLooper();
        assertTrue(shownFragment(activity) instanceof MainLikesFragment);
        webView.loadUrl("https://vk.com/wall-101_2");
        // Gives the web view a second of main-looper time to report the new address, so an empty
        // list means the listener was not called, not that the test checked too early.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(new ArrayList<String>(), seen);
    }

    @Test
    public void repostHelpButtonReopensOverlay() throws Exception {
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 3);
        View overlay = activity.findViewById(R.id.help5);
        assertEquals(View.GONE, overlay.getVisibility());
        // The overlay starts hidden on this screen and only the help button shows it; tapping the
        // overlay hides it again.
        activity.findViewById(R.id.help).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void friendByScreenNameLookedUpAndAdded() throws Exception {
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 4);
        // A screen name with no matching page fails the lookup.
        typeAndClick(activity, R.id.search_txt_url, "vk.com/nobody_here", R.id.add_without_vip);
        waitForDialog(R.string.incorrect_group);
        typeAndClick(activity, R.id.search_txt_url, "https://vk.com/olga_s", R.id.add_without_vip);
        waitForToast(R.string.successfully_add);
        waitForPoints(activity, 9);
        // The `olga_s` screen name resolves to user id 1002, and that id is what gets registered.
        assertArrayEquals(new String[]{"1002"}, activity.getUserSigned().getUsersRegisterForFriendship());
        openAddScreen(activity, 4);
        // A bare screen name without the host also works; the second add costs 1 more, leaving 8.
        typeAndClick(activity, R.id.search_txt_url, "anna.volkova", R.id.add_without_vip);
        waitForPoints(activity, 8);
    }

    @Test
    public void friendLinkWithoutPageRefused() throws Exception {
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 4);
        // A host with no page path is refused at once with a dialog, before any wait.
        typeAndClick(activity, R.id.search_txt_url, "https://vk.com", R.id.add_without_vip);
        assertEquals(activity.getString(R.string.incorrect_group), dialogText());
    }

    @Test
    public void friendAddedBeforeGoesToUpPath() throws Exception {
        register("1001", ItemType.VK_FRIEND, "1003");
        // Registering friend 1003 cost 1 and the subscription earned 3: 10 - 1 + 3 = 12.
        subscribe("1001", "102"); // 12 coins
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 4);
        typeAndClick(activity, R.id.search_txt_url, "vk.com/id1003", R.id.add_without_vip);
        waitForToast(R.string.successfully_up);
        // The friend was already added, so the add becomes an up costing 10, leaving 2.
        waitForPoints(activity, 2);
    }

    @Test
    public void friendAddedByAnotherUserIsOfferedUp() throws Exception {
        register("1002", ItemType.VK_FRIEND, "1004");
        LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 4);
        typeAndClick(activity, R.id.search_txt_url, "vk.com/id1004", R.id.add_without_vip);
        // User 1002 registered friend 1004, so the app asks whether to pay to up it; accepting
        // costs all 10 coins.
        waitForDialog(R.string.ask_add_again_for_money);
        clickOk();
        waitForToast(R.string.successfully_up);
        waitForPoints(activity, 0);
    }

    /**
     * Types into a field found through `barView`, then clicks a button found on the activity.
     */
    private static void typeAndClick(LikeVKActivity activity, int fieldId, String text, int buttonId) {
        ((EditText) barView(activity, fieldId)).setText(text);
        activity.findViewById(buttonId).performClick();
    }

    /**
     * Starts a group search and returns the result list once it holds the expected number of rows.
     */
    private static ListView searchGroups(LikeVKActivity activity, String text, int rows) throws Exception {
        ((EditText) barView(activity, R.id.search_text)).setText(text);
        barView(activity, R.id.search_start).performClick();
        return waitForRows(activity, rows);
    }

    /**
     * Uses the adapter count, so footers do not count towards `rows`.
     */
    private static ListView waitForRows(LikeVKActivity activity, final int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listGroups);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item must be a `VkGroup`; any other item type fails the cast.
            names.add(((VkGroup) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static void clickOk() {
        // A dialog with the shared OK button must be showing; the click goes to whichever dialog
        // was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.okQuestionInfoDialog).performClick();
    }

    private static void waitForToast(final int stringId) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the text of the latest toast, so an earlier toast with the same text
                // also satisfies the wait.
                return RuntimeEnvironment.getApplication().getString(stringId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForPoints(final LikeVKActivity activity, final int points) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Reads the balance the app holds for the signed-in user, not a fresh value from
                // the server.
                return activity.getUserSigned().getPoints() == points;
            }
        });
    }

    /** What another client (or an earlier session) recorded on the exchange server. */
    private static void register(String userId, ItemType type, String itemId) throws Exception {
        // Acts for the given user with no app sign-in, so the server records the item as that
        // user's.
        RegisterItemRq rq = new RegisterItemRq();
        rq.setUserID(userId);
        rq.setType(type);
        rq.setItemId(itemId);
        send(rq);
    }

    /** An earlier subscription to the group: 3 coins. */
    private static void subscribe(String userId, String groupId) throws Exception {
        ItemSubscribeRq rq = new ItemSubscribeRq();
        rq.setUserID(userId);
        rq.setType(ItemType.VK_GROUP);
        rq.setItemId(groupId);
        send(rq);
    }

    /**
     * The request is serialized with the marshaler set to the message package and posted to the
     * app's `server_url`; any response other than HTTP 200 fails the test before the connection is
     * closed.
     */
    private static void send(Request rq) throws Exception {
        JsonEasyMarshaler marshaler = new JsonEasyMarshaler();
        marshaler.setPackageName("com.melvetia.vk.messages");
        HttpURLConnection conn = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.server_url)).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(marshaler.serialize(rq));
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }
}
