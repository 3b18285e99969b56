// Stand-in for VK Android SDK 1.x com.vk.sdk.api.VKResponse: only the members this app calls.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	/** The whole answer, {"response": ...}. */
	public JSONObject json;
}
