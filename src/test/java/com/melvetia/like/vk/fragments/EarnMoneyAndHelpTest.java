/*
 * Covers the coin display with an installed partner app and the help overlays. The first test
 * installs a partner package in the shadow package manager, so sign-in shows `START_BONUS + 50` in
 * both the bar and the drawer header. On the partner list, the app that is not installed offers
 * +50 and opens its store page, while the installed one shows no reward and starts nothing. The
 * other two tests check when each help overlay is shown, dismissed, saved to preferences and
 * reopened, for the list screens and for three add screens.
 */
package com.melvetia.like.vk.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetia.like.vk.AppTestSupport;
import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.exchange.ExchangeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EarnMoneyAndHelpTest extends AppTestSupport {

    @Test
    public void installedPartnerAppIsMarkedAndPaidOthersOpenTheStore() throws Exception {
        String installed = RuntimeEnvironment.getApplication().getString(R.string.google_app_live_fake_vk);
        PackageInfo partner = new PackageInfo();
        partner.packageName = installed;
        partner.applicationInfo = new ApplicationInfo();
        partner.applicationInfo.packageName = installed;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
        LikeVKActivity activity = signIn("1001");
        // The installed partner package is worth 50 coins on top of the start bonus.
        String coins = String.valueOf(ExchangeServer.START_BONUS + 50);
        assertEquals(coins, ((TextView) activity.findViewById(R.id.tvCoins)).getText().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals(coins, ((TextView) header.findViewById(R.id.menu_item_user_points)).getText().toString());

        // Drawer entry 5 opens the partner app list, which is expected to hold 7 rows.
        ListView list = openList(activity, 5, 7); // the partner apps
        ListAdapter adapter = list.getAdapter();
        View open = adapter.getView(0, null, list);
        View done = adapter.getView(1, null, list);
        assertEquals("+50", ((TextView) open.findViewById(R.id.tablerowButton)).getText().toString());
        // The installed partner has already been paid, so its row shows no reward.
        assertEquals("", ((TextView) done.findViewById(R.id.tablerowButton)).getText().toString());

        open.performClick();
        assertEquals(activity.getString(0x7f0b0014), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.okQuestionInfoDialog).performClick();
        assertEquals("market://details?id=" + activity.getString(R.string.google_app_multifon_vk),
                shadowOf(activity).getNextStartedActivity().getDataString());

        done.performClick();
        assertEquals(activity.getString(0x7f0b001f), dialogText());
        // No activity is started for the row of the app that is already installed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void listScreensShowTheirSharedHelpOnlyWhileLoggedOut() throws Exception {
        // The app is started without a signed-in user.
        LikeVKActivity activity = startApp();
        for (int position = 1; position <= 5; position++) {
            openDrawerEntry(activity, position);
            Fragment screen = shownFragment(activity);
            View help = activity.findViewById(R.id.help_1);
            // Only the first list screen still shows the overlay; dismissing it there hides it on
            // every later screen in the loop.
            if (position == 1) {
                assertEquals(View.VISIBLE, help.getVisibility());
                help.performClick();
            }
            assertEquals(View.GONE, help.getVisibility()); // one key for all list screens
            barView(activity, R.id.menu_help).performClick();
            assertEquals(View.VISIBLE, help.getVisibility());
            // Back first closes the reopened overlay and does not leave the screen or finish the
            // activity.
            activity.onBackPressed();
            assertEquals(View.GONE, help.getVisibility());
            assertSame(screen, shownFragment(activity));
            assertFalse(activity.isFinishing());
        }

        // The shared help flag is reset before signing in, so the overlay now stays hidden only
        // because a user is signed in.
        SharedPrefUtils.savePreferenceBoolean(SharedPrefUtils.HELP1_WAS_SHOWN, false, activity);
        activity = signIn("1001");
        openDrawerEntry(activity, 2);
        barView(activity, R.id.menu_help).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.help_1).getVisibility());
    }

    @Test
    public void addScreensShowHelpUntilDismissedAndReopenItByTheirButton() throws Exception {
        LikeVKActivity activity = signIn("1001");
        // Each row holds the drawer entry, the add fragment it opens, its overlay id, its
        // preference key and the button that reopens the overlay.
        Object[][] screens = {
                {2, AddGroupFragment.class, R.id.help3, SharedPrefUtils.HELP3_WAS_SHOWN, R.id.menu_help},
                {1, AddLikeFragment.class, R.id.help_8, SharedPrefUtils.HELP8_WAS_SHOWN, R.id.search_help_icon},
                {4, AddUserFragment.class, R.id.fragment_main_help10, SharedPrefUtils.HELP10_WAS_SHOWN, R.id.help10_show}};
        for (Object[] screen : screens) {
            openDrawerEntry(activity, (Integer) screen[0]);
            pressAdd(activity);
            assertEquals(screen[1], shownFragment(activity).getClass());
            View help = activity.findViewById((Integer) screen[2]);
            assertEquals(View.VISIBLE, help.getVisibility());
            help.performClick();
            assertEquals(View.GONE, help.getVisibility());
            // Dismissing the overlay stores its flag, so the next visit starts with it hidden.
            assertTrue(SharedPrefUtils.getPreferenceBoolean((String) screen[3], activity));

            barView(activity, (Integer) screen[4]).performClick();
            assertEquals(View.VISIBLE, help.getVisibility());
            activity.onBackPressed();
            assertEquals(View.GONE, help.getVisibility());
            assertEquals(screen[1], shownFragment(activity).getClass());

            // The second back leaves the add screen; after the looper runs, pressing add again
            // builds a fresh screen with the overlay kept hidden by the stored flag.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            pressAdd(activity);
            assertEquals(View.GONE, activity.findViewById((Integer) screen[2]).getVisibility());
        }
    }

    private static void pressAdd(LikeVKActivity activity) {
        activity.getBtnAdd().performClick();
        // Lets the fragment transaction run, so the add screen's views exist before the test looks
        // them up.
        ShadowLooper.idleMainLooper();
    }
}
