package com.melvetia.like.vk.parser;

import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.loader.BaseRsParser;
import com.vk.sdk.api.VKResponse;

import java.util.List;

/**
 * groups.getById with one group_id: the first group of the answer, or null when there is none.
 */
public class GetVkGroupByIdParser extends BaseRsParser {

	@Override
	public VkGroup parse(VKResponse response) {
		List<VkGroup> groups = new GetVkGroupsByIdsParser().parse(response);
		return groups.isEmpty() ? null : groups.get(0);
	}
}
