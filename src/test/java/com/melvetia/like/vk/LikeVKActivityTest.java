/*
 * UI tests of the main activity, built on AppTestSupport's loopback server and reset singletons.
 * They cover the terms dialog on first start, the drawer's six screens and back from the add
 * screen, the options entry that opens the more-apps list, and logout. Each test drives the app by
 * clicking views or calling activity methods. It idles the main looper so posted work has run
 * before it asserts.
 */
package com.melvetia.like.vk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetia.like.vk.fragments.AddGroupFragment;
import com.melvetia.like.vk.fragments.MainEarnMoneyFragment;
import com.melvetia.like.vk.fragments.MainFriendsFragment;
import com.melvetia.like.vk.fragments.MainGroupsFragment;
import com.melvetia.like.vk.fragments.MainLikesFragment;
import com.melvetia.like.vk.fragments.MainPostsFragment;
import com.melvetia.like.vk.fragments.MenuFragment;
import com.melvetia.moreapps.MoreAppsActivity;
import com.melvetia.moreapps.MoreAppsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LikeVKActivityTest extends AppTestSupport {

    @Test
    public void firstStartAsksForTermsThenShowsHomeAndDrawer() {
        // The activity is built directly rather than through startApp, which would pre-accept the
        // terms and skip the dialog this test checks.
        LikeVKActivity activity = Robolectric.buildActivity(LikeVKActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        // OK without the tick counts as a refusal: the app closes.
        terms.findViewById(R.id.okQuestionInfoDialog).performClick();
        // After the refusal the activity is finishing and TERMS_ACCEPTED is still false.
        assertTrue(activity.isFinishing());
        assertFalse(SharedPrefUtils.getPreferenceBoolean(SharedPrefUtils.TERMS_ACCEPTED, activity));

        // The preference is still unset, so the second start shows the dialog again. Ticking
        // okStartInfoDialog before OK is what turns the same OK into acceptance.
        activity = Robolectric.buildActivity(LikeVKActivity.class).setup().get();
        terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.okStartInfoDialog).performClick();
        terms.findViewById(R.id.okQuestionInfoDialog).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(SharedPrefUtils.getPreferenceBoolean(SharedPrefUtils.TERMS_ACCEPTED, activity));

        assertTrue(shownFragment(activity) instanceof MenuFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAutorize).getVisibility());
        // The title view in the custom action bar shows the app's home title.
        assertEquals("Накрутка ВК", ((TextView) barView(activity, R.id.tvTitle)).getText().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The six entries are the positions that openDrawerEntry documents. Row 0 is the user
        // header, which shows "---" while nobody is signed in.
        assertEquals(6, drawer.getAdapter().getCount());
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("---", ((TextView) header.findViewById(R.id.menu_item_user_name)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackLeavesAddScreen() throws Exception {
        LikeVKActivity activity = signIn("1001");
        Class<?>[] screens = {MenuFragment.class, MainLikesFragment.class, MainGroupsFragment.class,
                MainPostsFragment.class, MainFriendsFragment.class, MainEarnMoneyFragment.class};
        // The loop walks from position 5 down to 0. Home is showing after sign-in, so going
        // backwards means every click, the last one included, leaves a different screen.
        for (int i = screens.length - 1; i >= 0; i--) {
            openDrawerEntry(activity, i);
            assertEquals(screens[i], shownFragment(activity).getClass());
        }

        // The groups list at position 2 shows the add button, and the button opens
        // AddGroupFragment.
        openDrawerEntry(activity, 2);
        assertEquals(View.VISIBLE, activity.getBtnAdd().getVisibility());
        activity.getBtnAdd().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shownFragment(activity) instanceof AddGroupFragment);
        // On the add screen the action bar shows search instead of the submenu; going back must
        // swap them again.
        assertEquals(View.VISIBLE, barView(activity, R.id.menu_search).getVisibility());
        assertEquals(View.GONE, barView(activity, R.id.layout_submenu).getVisibility());

        // The help flag is stored before the overlay is clicked, so the overlay counts as seen.
        SharedPrefUtils.savePreferenceBoolean(SharedPrefUtils.HELP3_WAS_SHOWN, true, activity);
        activity.findViewById(R.id.help3).performClick(); // closes the add screen's overlay
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shownFragment(activity) instanceof MainGroupsFragment);
        assertEquals(View.VISIBLE, barView(activity, R.id.layout_submenu).getVisibility());
        assertEquals(View.GONE, barView(activity, R.id.menu_search).getVisibility());
    }

    @Test
    public void optionsEntryOpensMoreAppsWithoutThisApp() {
        LikeVKActivity activity = startApp();
        // RoboMenuItem hands the menu id straight to the handler, with no menu inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_apps));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
        // The extra tells the more-apps screen which app is current; the default 0 would fail this
        // check.
        assertEquals(MoreAppsFragment.APP_ID_CHEAT_VK, intent.getIntExtra(MoreAppsActivity.KEY_CURRENT_APP_ID, 0));

        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        ListView list = (ListView) moreApps.findViewById(com.melvetia.moreapps.R.id.list_items);
        // The more-apps list has 8 rows.
        assertEquals(8, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(com.melvetia.moreapps.R.id.main_lt).performClick();
        Intent store = shadowOf(moreApps).getNextStartedActivity();
        assertEquals("market://details?id=" + moreApps.getString(R.string.app_id_financepm), store.getDataString());
    }

    @Test
    public void logoutEndsSessionAndShowsAuthorize() throws Exception {
        final LikeVKActivity activity = signIn("1001");
        // The server gets a post for the signed-in user, so the reposts list at position 3 has a
        // row to lose on logout.
        com.melvetia.like.vk.server.ServerHelperNew.addPost("wall-101_1", activity);
        openDrawerEntry(activity, 3);
        final ListView list = (ListView) activity.findViewById(R.id.list_items);
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2; // the post and the footer
            }
        });
        barView(activity, R.id.menu_logout).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(activity.getUserSigned());
        assertFalse(com.vk.sdk.VKSdk.isLoggedIn());
        // The VK token stored in shared preferences under "token" must be gone, not just the
        // in-memory session.
        assertNull(com.vk.sdk.VKAccessToken.tokenFromSharedPreferences(RuntimeEnvironment.getApplication(), "token"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_autorize).getVisibility());
        assertEquals(1, list.getCount()); // the footer only
        openDrawerEntry(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAutorize).getVisibility());
    }
}
