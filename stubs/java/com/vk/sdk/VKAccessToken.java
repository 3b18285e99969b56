// Stand-in for VK Android SDK 1.x com.vk.sdk.VKAccessToken: only the members this app calls.
// Stored like the real SDK: one string under the given key of the default SharedPreferences.
package com.vk.sdk;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

public class VKAccessToken {
	public String accessToken;
	public String userId;

	public void saveTokenToSharedPreferences(Context ctx, String tokenKey) {
		String value = "access_token=" + Uri.encode(accessToken) + "&user_id=" + Uri.encode(userId);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(tokenKey, value).commit();
	}

	/** The stored token, or null when none is stored under the key. */
	public static VKAccessToken tokenFromSharedPreferences(Context ctx, String tokenKey) {
		String value = PreferenceManager.getDefaultSharedPreferences(ctx).getString(tokenKey, null);
		if (value == null) {
			return null;
		}
		Uri uri = Uri.parse("vk://token?" + value);
		VKAccessToken token = new VKAccessToken();
		token.accessToken = uri.getQueryParameter("access_token");
		token.userId = uri.getQueryParameter("user_id");
		return token.userId == null ? null : token;
	}

	public static void removeTokenAtKey(Context ctx, String tokenKey) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(tokenKey).commit();
	}
}
