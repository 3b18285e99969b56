// Stand-in for VK Android SDK 1.x com.vk.sdk.api.VKParameters: only the members this app calls.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {

	/** Alternating keys and values: from("q", "music", "count", 10). */
	public static VKParameters from(Object... keysAndValues) {
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return params;
	}
}
