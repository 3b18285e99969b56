package com.melvetia.like.vk.parser;

import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.loader.BaseRsParser;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * groups.getById: {"response": [group, ...]} -> the groups; an empty list when there are none or
 * the answer is not readable. Also holds the group mapping the other group parsers use.
 */
public class GetVkGroupsByIdsParser extends BaseRsParser {

	@Override
	public List<VkGroup> parse(VKResponse response) {
		return toGroups(response != null && response.json != null ? response.json.optJSONArray("response") : null);
	}

	static List<VkGroup> toGroups(JSONArray array) {
		List<VkGroup> groups = new ArrayList<VkGroup>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				groups.add(toGroup(json));
			}
		}
		return groups;
	}

	/** is_closed: 0 open, 1 closed, 2 private; "deactivated" is present only for deleted or banned groups. */
	static VkGroup toGroup(JSONObject json) {
		VkGroup group = new VkGroup(json.optInt("id"), json.optString("name"));
		group.photo50Url = json.optString("photo_50", null);
		group.isAdmin = json.optInt("is_admin") == 1;
		group.isMember = json.optInt("is_member") == 1;
		group.isClosed = json.optInt("is_closed") == 1;
		group.isPrivate = json.optInt("is_closed") == 2;
		group.isDeactivated = json.has("deactivated");
		return group;
	}
}
