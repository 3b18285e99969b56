/*
 * Checks a daily limit on group subscriptions. User 1002 first registers groups 101, 103 and 108,
 * then user 1001 subscribes by clicking list rows. After each step the test reads the single
 * table_users_subs_by_day row of 1001. Raising that row's count to 50 makes the next click show a
 * warning and not join. Moving the row's date back a day lets the click go through and restarts
 * the count at 1 with today's date.
 */
package com.melvetia.like.vk.loader;

import android.widget.ListView;

import com.melvetia.like.vk.AppTestSupport;
import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.content.UsersSubsByDay;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.database.DataSource;
import com.melvetia.like.vk.server.ServerHelperNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.vkapi.VkApiReplacement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DailyCounterTest extends AppTestSupport {
    /**
     * Computed once when the test object is built, in the same string form the row stores as its
     * last date.
     */
    private final String today = Utils.getCalendarToDatabaseNumberString(Calendar.getInstance());

    @Test
    public void subscribesCountPerDayAndStopAtFiftyUntilAnotherDay() throws Exception {
        LikeVKActivity other = signIn("1002");
        for (int id : new int[]{101, 103, 108}) {
            ServerHelperNew.addGroup(new VkGroup(id, ""), other);
        }
        LikeVKActivity activity = signIn("1001");
        ListView list = openList(activity, 2, 3);

        subscribe(list, 101);
        assertRow(activity, 1, today);
        subscribe(list, 103);
        UsersSubsByDay row = assertRow(activity, 2, today);

        // Sets the limit directly in the database instead of clicking 48 more rows.
        row.setCount(50);
        DataSource.getInstance(activity).updateRecord(row);
        row(list, "108").performClick();
        // No membership will appear to wait for, so the looper is idled once to let the click's
        // handling and dialog run.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.warning_subs_by_day), dialogText());
        assertFalse(VkApiReplacement.getInstance().isMember(108, 1001));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // With a previous day stored, the next subscription counts as a new day and resets the
        // row.
        row.setLastDate(Utils.getCalendarToDatabaseNumberString(yesterday));
        DataSource.getInstance(activity).updateRecord(row);
        subscribe(list, 108);
        assertRow(activity, 1, today);
    }

    /**
     * Clicks the row whose text is the group id, then waits until VkApiReplacement lists user 1001
     * as a member; 1001 is fixed to match the signed-in user.
     */
    private static void subscribe(ListView list, final int groupId) throws Exception {
        row(list, String.valueOf(groupId)).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return VkApiReplacement.getInstance().isMember(groupId, 1001);
            }
        });
    }

    /**
     * Expects exactly one row for user 1001, so a second row for another day would fail it;
     * returns the row so the test can edit it.
     */
    private static UsersSubsByDay assertRow(LikeVKActivity activity, int count, String date) {
        List rows = DataSource.getInstance(activity).getAllRecords("table_users_subs_by_day", "user_vk_id = ?", new String[]{"1001"}, null);
        assertEquals(1, rows.size());
        UsersSubsByDay row = (UsersSubsByDay) rows.get(0);
        assertEquals(count, row.getCount());
        assertEquals(date, row.getLastDate());
        return row;
    }
}
