/*
 * Reads a VK likes.add answer as 1 or 0.
 */
package com.melvetia.like.vk.parser;

import com.melvetia.like.vk.loader.BaseRsParser;
import com.vk.sdk.api.VKResponse;

import org.json.JSONObject;

/**
 * likes.add: {"response": {"likes": N}} -> 1 (liked); anything else 0.
 */
public class LikeVkPostParser extends BaseRsParser {

	@Override
	public Integer parse(VKResponse response) {
		JSONObject answer = response != null && response.json != null ? response.json.optJSONObject("response") : null;
		// Only the presence of the key is checked; the likes count itself is not read.
		return answer != null && answer.has("likes") ? 1 : 0;
	}
}
