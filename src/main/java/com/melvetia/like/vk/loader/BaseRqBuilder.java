/*
 * Default request builder whose build ignores its arguments and returns null unless a subclass
 * overrides it.
 */
package com.melvetia.like.vk.loader;

import com.vk.sdk.api.VKRequest;

public class BaseRqBuilder
{
	public VKRequest build(Object... args)
	{
		return null;
	}
}
