/*
 * Checks that VIP buttons on the add screens depend on the billing result. In the first test the
 * buy dialog reports the purchase as unpaid on each of the four add screens, and the server's
 * point total shows that nothing was sent. In the second test the billing stub's static `paid`
 * flag is set, so the VIP like goes through: the app switches to the likes list, shows the success
 * toast, stores the id as a server VIP like and draws the row with the gold coin.
 */
package com.melvetia.like.vk;

import android.widget.EditText;
import android.widget.ListView;

import com.melvetia.like.vk.content.VkUser;
import com.melvetia.like.vk.fragments.MainLikesFragment;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.server.ServerHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.billing.PlayBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipPurchaseTest extends AppTestSupport {

    @Test
    public void unpaidPurchaseOnEveryAddScreenBuysAndSendsNothing() throws Exception {
        final LikeVKActivity activity = signIn("1001");
        // Screen 2 takes a group picked from search results, so the group must be found and
        // selected before its VIP button means anything.
        openAddScreen(activity, 2);
        ((EditText) barView(activity, R.id.search_text)).setText("vk.com/music_daily");
        barView(activity, R.id.search_start).performClick();
        final ListView groups = (ListView) activity.findViewById(R.id.listGroups);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // One row means the search for the group link has finished and produced its single
                // match.
                return groups.getAdapter().getCount() == 1;
            }
        });
        groups.performItemClick(null, 0, 0);
        buyVip(activity, R.id.btnUpMe);
        openAddScreen(activity, 3);
        ((EditText) barView(activity, R.id.searchText)).setText("https://vk.com/wall-101_1");
        buyVip(activity, R.id.btnAddPaid);
        openAddScreen(activity, 1);
        ((EditText) barView(activity, R.id.etSearch)).setText("https://vk.com/wall-101_1");
        buyVip(activity, R.id.add_like_vip_btn);
        openAddScreen(activity, 4);
        ((EditText) barView(activity, R.id.search_txt_url)).setText("vk.com/id1003");
        buyVip(activity, R.id.add_with_vip);

        // The billing stub recorded no purchase, although four VIP buttons were pressed.
        assertTrue(PlayBilling.getPurchases().isEmpty());
        final VkUser user = activity.getUserSigned();
        // Clearing the flag first means the wait below only ends once the fresh answer from
        // `getUserInfo` has arrived, not on data from sign-in.
        user.setInfoReceived(false);
        ServerHelper.getUserInfo(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return user.isInfoReceived();
            }
        });
        // Ten is the whole sign-in balance, so no add, VIP or otherwise, was charged on the
        // server.
        assertEquals(10, user.getPoints()); // the server registered nothing for the user
    }

    @Test
    public void paidLikeReachesServerAndIsListedAsVip() throws Exception {
        // Set before sign-in so that every purchase the stub handles in this test counts as paid.
        setStatic(PlayBilling.class, "paid", true);
        final LikeVKActivity activity = signIn("1001");
        openAddScreen(activity, 1);
        ((EditText) barView(activity, R.id.etSearch)).setText("https://vk.com/wall-101_1");
        activity.findViewById(R.id.add_like_vip_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.list_items);
                // Two counted rows means the single VIP post plus the list footer, since
                // `getCount` includes footers.
                return list != null && list.getCount() == 2; // the post and the footer
            }
        });
        assertTrue(shownFragment(activity) instanceof MainLikesFragment);
        assertEquals(activity.getString(R.string.paid_like_was_added_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("wall-101_1"), DataStorage.getInstance().getVipLikesIdsFromServer());
        ListView list = (ListView) activity.findViewById(R.id.list_items);
        // A fresh row view is built from the adapter so the check does not depend on what the list
        // has laid out.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.my_post_gold_coin,
                shadowOf(row.findViewById(R.id.tablerowButton).getBackground()).getCreatedFromResId());
    }

    private static void buyVip(LikeVKActivity activity, int buttonId) throws Exception {
        // Clears the recorded dialogs so that a dialog left over from the previous screen cannot
        // satisfy `waitForDialog`.
        ShadowDialog.reset();
        activity.findViewById(buttonId).performClick();
        waitForDialog(R.string.purchase_not_paid);
    }
}
