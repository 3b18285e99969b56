/*
 * Reads and writes typed values in one private SharedPreferences file, with the public constants
 * serving as the keys callers pass in. Every accessor takes the same static lock, fetches the file
 * through a lazily cached handle, and then reads with a fixed default or writes through an editor
 * that commits synchronously. Because the handle is cached, the Context given on the first call
 * decides which preferences object later calls use, whatever context they pass.
 */
package com.melvetia.like.vk;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    public static final String FLAG_WAS_LOGINED = "FlagWasLogined";

    public static final String AD_FREE_PAYED = "AD_FREE_PAYED";

    public static final String AD_FREE_FULL_CHECK_TIME = "AD_FREE_FULL_CHECK_TIME";
    
    public static final String HIDE_SUBSCRIBED_GROUPS = "HideSubscribedGroups";

    public static final String HIDE_LIKED_POSTS = "HideLikedPosts";

    public static final String HIDE_REPOSTED_POSTS = "HideRepostedPosts";

    public static final String HIDE_REQUESTED_FRIENDS = "HideRequestedFriends";

    public static final String TERMS_ACCEPTED = "TERMS_ACCEPTED";

    public static final String HELP1_WAS_SHOWN = "HELP1_WAS_SHOWN";

    public static final String HELP10_WAS_SHOWN = "HELP10_WAS_SHOWN";

    public static final String HELP3_WAS_SHOWN = "HELP3_WAS_SHOWN";

    public static final String HELP5_WAS_SHOWN = "HELP5_WAS_SHOWN";

    public static final String HELP8_WAS_SHOWN = "HELP8_WAS_SHOWN";

    public static final String INSTALLED_APPS_FROM_EARN_MONEY = "InstalledAppsAfterStartUseCheatVk";

    public static final String CURRENT_VERSION_VK_SCOPES = "CURRENT_VERSION_VK_SCOPES";

    public static final String VK_TOKEN = "com.um.cheat.sub.vk.VkToken";

    public static final String LAST_STARTED_PAID_ITEM_ID = "LastStartedPaidItemId";

    public static final String LAST_FINISHED_PAID_ITEM_ID = "LastFinishedPaidItemId";

    public static final String LAST_FINISHED_PAID_SKU = "LastFinishedPaidSku";

    public static final String LAST_FINISHED_PAID_ORDER_ID = "LastFinishedPaidOrderId";

    public static final String LAST_FINISHED_PAID_TOKEN = "LastFinishedPaidToken";

    /**
     * Name of the preferences file itself, not a key inside it.
     */
    private static final String MY_SHARED_PREFERENCES = "com.um.cheat.sub.vk";

    /**
     * One lock shared by every getter and setter, which also serialises the lazy creation of the
     * cached handle.
     */
    private static Object sync = new Object();

    private static SharedPreferences sharedPreferences = null;

    /**
     * A missing key yields null; a key stored with another type makes getString throw
     * ClassCastException.
     */
    public static String getPreferenceString(String key, Context context) {
        synchronized (sync) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            return sharedPreferences.getString(key, null);
        }
    }

    public static void savePreferenceString(String key, String value, Context context) {
        synchronized (sync) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // commit writes to disk before returning; its boolean success result is dropped.
            editor.commit();
        }
    }

    /**
     * A missing key yields 0, so the boxed result is never null and can't tell an unset key from a
     * stored 0.
     */
    public static Long getPreferenceLong(String key, Context context) {
        synchronized (sync) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            return sharedPreferences.getLong(key, 0l);
        }
    }

    /**
     * A null value throws NullPointerException when unboxed for putLong.
     */
    public static void savePreferenceLong(String key, Long value, Context context) {
        synchronized (sync) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * A missing key yields 0, as in getPreferenceLong.
     */
    public static Integer getPreferenceInt(String key, Context context) {
        synchronized (sync) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            return sharedPreferences.getInt(key, 0);
        }
    }

    /**
     * A null value throws NullPointerException when unboxed for putInt.
     */
    public static void savePreferenceInt(String key, Integer value, Context context) {
        synchronized (sync) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * A missing key yields false, so flags such as the help-shown keys read as not yet set on
     * first run.
     */
    public static boolean getPreferenceBoolean(String key, Context context) {
        synchronized (sync) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            return sharedPreferences.getBoolean(key, false);
        }
    }

    public static void savePreferenceBoolean(String key, boolean value, Context context) {
        synchronized (sync) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Only called inside a sync block, so the null check and assignment can't race; MODE_PRIVATE
     * keeps the file readable by this app only.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(MY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

}
