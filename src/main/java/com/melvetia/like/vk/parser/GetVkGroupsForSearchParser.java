package com.melvetia.like.vk.parser;

import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.loader.BaseRsParser;
import com.vk.sdk.api.VKResponse;

import org.json.JSONObject;

import java.util.List;

/**
 * groups.search: {"response": {"count": N, "items": [group, ...]}} -> the items; an empty list when
 * nothing was found or the answer is not readable.
 */
public class GetVkGroupsForSearchParser extends BaseRsParser {

	@Override
	public List<VkGroup> parse(VKResponse response) {
		JSONObject answer = response != null && response.json != null ? response.json.optJSONObject("response") : null;
		return GetVkGroupsByIdsParser.toGroups(answer != null ? answer.optJSONArray("items") : null);
	}
}
