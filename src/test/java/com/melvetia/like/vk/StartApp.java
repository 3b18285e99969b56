/*
 * Prints the app's first screens as indented text. It starts the exchange-server replacement on a
 * fixed port and builds the activity. It dumps the terms dialog, accepts the terms, then dumps the
 * action bar, the home content and every drawer row. Each dump walks the view tree and prints only
 * visible, non-empty text.
 */
package com.melvetia.like.vk;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.exchange.ExchangeServer;

/**
 * The README's start command (not a test; surefire runs it only when named with -Dtest=StartApp):
 * starts the exchange-server replacement on loopback, opens LikeVKActivity under Robolectric and
 * prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port is fixed at 8765, unlike AppTestSupport, which reads it from
        // R.string.server_url. This class doesn't extend AppTestSupport, so no singletons are
        // reset.
        ExchangeServer server = ExchangeServer.start(8765);
        try {
            LikeVKActivity activity = Robolectric.buildActivity(LikeVKActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            Dialog terms = ShadowDialog.getLatestDialog();
            System.out.println("== first start: dialog ==");
            print(terms.findViewById(android.R.id.content));
            // Ticking okStartInfoDialog before OK accepts the terms, the same order the activity
            // tests use.
            terms.findViewById(R.id.okStartInfoDialog).performClick();
            terms.findViewById(R.id.okQuestionInfoDialog).performClick();
            ShadowLooper.idleMainLooper();
            System.out.println("== action bar ==");
            print(activity.getCustomViewActionBar());
            System.out.println("== home screen ==");
            print(activity.findViewById(R.id.content_frame));
            System.out.println("== drawer ==");
            ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                // Each position is built fresh with no recycled view, the header row at position 0
                // included.
                print(drawer.getAdapter().getView(i, null, drawer));
            }
        } finally {
            // The server stops even when a lookup or click throws, so the port is freed.
            server.stop();
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text are printed; ViewGroups are then walked depth-first in child
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
