package com.melvetia.like.vk.parser;

import com.melvetia.like.vk.loader.BaseRsParser;
import com.vk.sdk.api.VKResponse;

/**
 * groups.join: {"response": 1} -> 1. The answer's number is passed on as it is (the caller also
 * knows 103, VK's join-limit code); an unreadable answer gives 0, never null, since the caller
 * unboxes it.
 */
public class SubToVkGroupParser extends BaseRsParser {

	@Override
	public Integer parse(VKResponse response) {
		return response != null && response.json != null ? response.json.optInt("response", 0) : 0;
	}
}
