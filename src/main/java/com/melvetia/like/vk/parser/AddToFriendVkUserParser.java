package com.melvetia.like.vk.parser;

import com.melvetia.like.vk.loader.BaseRsParser;
import com.vk.sdk.api.VKResponse;

/**
 * friends.add -> 1 when VK answers 1 (request sent), 2 (the other user's request accepted) or 4
 * (request sent again): each means the user asked for the friendship; anything else 0.
 */
public class AddToFriendVkUserParser extends BaseRsParser {

	@Override
	public Integer parse(VKResponse response) {
		int answer = response != null && response.json != null ? response.json.optInt("response", 0) : 0;
		return answer == 1 || answer == 2 || answer == 4 ? 1 : 0;
	}
}
