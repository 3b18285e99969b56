// Stand-in for VK Android SDK 1.x com.vk.sdk.VKSdk: only the members this app calls.
// Sign-in is local: authorize() signs in the user that system property "vk.user" names (id or
// screen name), else the first user of the VK API replacement's seed (stubs.vkapi.VkApiReplacement).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

import stubs.vkapi.VkApiReplacement;

public class VKSdk {
	private static VKSdkListener sListener;
	private static VKAccessToken sToken;

	/** A stored token restores the session (onAcceptUserToken); without one nothing is called. */
	public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
		sListener = listener;
		sToken = token;
		if (token != null) {
			listener.onAcceptUserToken(token);
		}
	}

	/** Answers synchronously: onReceiveNewToken, or onAccessDenied when "vk.user" names no seed user. */
	public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
		Integer userId = VkApiReplacement.getInstance().findUserId(System.getProperty("vk.user"));
		if (userId == null) {
			VKError error = new VKError(VKError.VK_API_CANCELED);
			error.errorMessage = "unknown vk.user " + System.getProperty("vk.user");
			if (sListener != null) {
				sListener.onAccessDenied(error);
			}
			return;
		}
		VKAccessToken token = new VKAccessToken();
		token.userId = String.valueOf(userId);
		token.accessToken = "stub" + Long.toHexString(System.nanoTime());
		sToken = token;
		if (sListener != null) {
			sListener.onReceiveNewToken(token);
		}
	}

	public static boolean isLoggedIn() {
		return sToken != null;
	}

	public static void logout() {
		sToken = null;
	}

	/** Used by the VK API replacement to know the signed-in user; null when nobody is signed in. */
	public static VKAccessToken getAccessToken() {
		return sToken;
	}
}
