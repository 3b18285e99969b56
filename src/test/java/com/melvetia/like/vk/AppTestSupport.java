package com.melvetia.like.vk;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.database.DataSource;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.VkDataHelper;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.billing.PlayBilling;
import stubs.exchange.ExchangeServer;
import stubs.vkapi.VkApiReplacement;

import static org.junit.Assert.fail;

/**
 * Base of the app's Robolectric tests: the exchange-server replacement on loopback (the port of
 * R.string.server_url), a fresh VK API replacement, and the app's process-wide singletons cleared,
 * since Robolectric keeps static fields from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected ExchangeServer server;

    @Before
    public void startServers() throws Exception {
        setStatic(SharedPrefUtils.class, "sharedPreferences", null);
        setStatic(DataSource.class, "instance", null);
        setStatic(VkDataHelper.class, "instance", null);
        DataStorage.getInstance().clear();
        UpdaterData.getInstance().clear();
        VKSdk.logout();
        System.clearProperty("vk.user");
        VkApiReplacement.reset();
        setStatic(PlayBilling.class, "paid", false);
        for (PlayBilling.Purchase purchase : PlayBilling.getPurchases()) {
            PlayBilling.consume(purchase);
        }
        server = ExchangeServer.start(android.net.Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Opens the app as a user who accepted the terms before. */
    protected LikeVKActivity startApp() {
        SharedPrefUtils.savePreferenceBoolean(SharedPrefUtils.TERMS_ACCEPTED, true, RuntimeEnvironment.getApplication());
        LikeVKActivity activity = Robolectric.buildActivity(LikeVKActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Signs in through the home screen's authorize button and waits for the server's stats. */
    protected LikeVKActivity signIn(String vkUser) throws Exception {
        System.setProperty("vk.user", vkUser);
        final LikeVKActivity activity = startApp();
        activity.findViewById(R.id.btnAutorize).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getUserSigned() != null && activity.getUserSigned().isInfoReceived();
            }
        });
        return activity;
    }

    /** Idles the main looper until the condition holds; background work (HTTP) runs meanwhile. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 10 s");
    }

    /** Opens the drawer entry at the position (0 home, 1 likes, 2 groups, 3 reposts, 4 friends, 5 earn). */
    protected static void openDrawerEntry(LikeVKActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the list screen at the drawer entry and presses its add button; help overlays count as seen. */
    protected static void openAddScreen(LikeVKActivity activity, int drawerEntry) {
        for (String key : new String[]{"HELP3_WAS_SHOWN", "HELP5_WAS_SHOWN", "HELP8_WAS_SHOWN", "HELP10_WAS_SHOWN"}) {
            SharedPrefUtils.savePreferenceBoolean(key, true, activity);
        }
        openDrawerEntry(activity, drawerEntry);
        activity.getBtnAdd().performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the latest dialog shows the string. */
    protected static void waitForDialog(final int stringId) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(stringId).equals(dialogText());
            }
        });
    }

    protected static Fragment shownFragment(LikeVKActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static View barView(LikeVKActivity activity, int id) {
        return activity.getCustomViewActionBar().findViewById(id);
    }

    /** Opens the list screen at the drawer entry and waits until it shows that many rows (and its footer). */
    protected static ListView openList(LikeVKActivity activity, int drawerEntry, final int rows) throws Exception {
        openDrawerEntry(activity, drawerEntry);
        final ListView list = (ListView) activity.findViewById(R.id.list_items);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == rows + 1;
            }
        });
        return list;
    }

    /** A fresh view of the list row whose item has the id (a VkGroup's id or the String id). */
    protected static View row(ListView list, String id) {
        for (int i = 0; i < list.getCount() - 1; i++) {
            Object item = list.getAdapter().getItem(i);
            if (id.equals(item instanceof VkGroup ? String.valueOf(((VkGroup) item).id) : item)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The text of the latest dialog that Utils shows (info or question). */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvQuestionInfoDialog)).getText().toString();
    }
}
