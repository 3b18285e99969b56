/*
 * Sign-in tests against the exchange-server replacement and the VK API replacement. A signed-in VK
 * user sees the name from VK and the coins from the server, both on the home screen and in the
 * drawer header. The saved token lets the next activity restore the session with no click. With
 * the server stopped, the name still shows, the coins show "---", and an error dialog appears.
 */
package com.melvetia.like.vk;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vk.sdk.VKAccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class SignInTest extends AppTestSupport {

    @Test
    public void signInShowsNameAndCoinsAndSavedTokenRestoresSessionAtNextStart() throws Exception {
        LikeVKActivity activity = signIn("1002");
        // signIn set the vk.user property to "1002", and the token stored under "token" carries
        // that id.
        assertEquals("1002", VKAccessToken.tokenFromSharedPreferences(activity, "token").userId);
        assertShowsUser(activity, "Ольга", "10");

        // The new activity is never clicked; it only becomes signed in if it restores the session
        // from the stored token.
        final LikeVKActivity next = Robolectric.buildActivity(LikeVKActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return next.getUserSigned() != null && next.getUserSigned().isInfoReceived();
            }
        });
        assertEquals(1002, next.getUserSigned().getId());
        assertShowsUser(next, "Ольга", "10");
    }

    @Test
    public void serverDownShowsNameWithUnknownCoinsAndSaysSo() throws Exception {
        // The server is stopped before the app starts, so the stats request fails while the VK
        // replacement still supplies the name.
        server.stop();
        LikeVKActivity activity = startApp();
        activity.findViewById(R.id.btnAutorize).performClick();
        waitForDialog(R.string.error_get_data_vk);
        assertEquals("Иван", text(activity.findViewById(R.id.tvName)));
        // "---" is the same placeholder the drawer header shows when coins are unknown.
        assertEquals("---", text(activity.findViewById(R.id.tvCoins)));
    }

    /** Home screen and the drawer's header row: name and coins, no authorize button. */
    private static void assertShowsUser(final LikeVKActivity activity, String name, final String coins) throws Exception {
        // The coins arrive with the server's reply, so the test waits on them before checking the
        // other views.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return coins.equals(text(activity.findViewById(R.id.tvCoins)));
            }
        });
        assertEquals(name, text(activity.findViewById(R.id.tvName)));
        assertEquals(View.GONE, activity.findViewById(R.id.btnAutorize).getVisibility());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // getView with no recycled view builds the header row afresh, so it reflects the current
        // user.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals(name, text(header.findViewById(R.id.menu_item_user_name)));
        assertEquals(coins, text(header.findViewById(R.id.menu_item_user_points)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
