// Stand-in for VK Android SDK 1.x com.vk.sdk.api.VKApi (and its methods.VKApiFriends): only the
// members this app calls.
package com.vk.sdk.api;

public class VKApi {
	public static Friends friends() {
		return new Friends();
	}

	public static class Friends {
		public VKRequest getAppUsers(VKParameters params) {
			return new VKRequest("friends.getAppUsers", params);
		}
	}
}
