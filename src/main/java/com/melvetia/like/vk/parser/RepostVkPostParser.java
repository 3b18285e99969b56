/*
 * Reads a VK wall.repost answer as 1 or 0.
 */
package com.melvetia.like.vk.parser;

import com.melvetia.like.vk.loader.BaseRsParser;
import com.vk.sdk.api.VKResponse;

import org.json.JSONObject;

/**
 * wall.repost: {"response": {"success": 1, "post_id": ...}} -> 1 (reposted); anything else 0.
 */
public class RepostVkPostParser extends BaseRsParser {

	@Override
	public Integer parse(VKResponse response) {
		JSONObject answer = response != null && response.json != null ? response.json.optJSONObject("response") : null;
		// optInt gives 0 for a missing or non-numeric success field, so such answers count as not
		// reposted.
		return answer != null && answer.optInt("success") == 1 ? 1 : 0;
	}
}
