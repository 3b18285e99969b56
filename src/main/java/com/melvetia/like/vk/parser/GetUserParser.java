/*
 * Turns a VK users.get answer into a VkUser built from the first entry of the response array.
 */
package com.melvetia.like.vk.parser;

import com.melvetia.like.vk.content.VkUser;
import com.melvetia.like.vk.loader.BaseRsParser;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * users.get: {"response": [user, ...]} -> the first user, or null when the answer holds none or is
 * not readable.
 */
public class GetUserParser extends BaseRsParser {

	@Override
	public VkUser parse(VKResponse response) {
		JSONArray array = response != null && response.json != null ? response.json.optJSONArray("response") : null;
		JSONObject json = array != null ? array.optJSONObject(0) : null;
		// An entry without id counts as no user, so a VkUser never gets optInt's default id.
		if (json == null || !json.has("id")) {
			return null;
		}
		VkUser user = new VkUser();
		user.setId(json.optInt("id"));
		user.setFirstName(json.optString("first_name"));
		user.setLastName(json.optString("last_name"));
		user.setSex(json.optInt("sex"));
		// Missing photos stay null instead of taking optString's default.
		user.setPhoto100Url(json.optString("photo_100", null));
		user.setPhoto50Url(json.optString("photo_50", null));
		return user;
	}
}
