/*
 * Parser base class: each subclass turns a VK SDK response into an object of its own choosing.
 */
package com.melvetia.like.vk.loader;

import com.vk.sdk.api.VKResponse;

public abstract class BaseRsParser
{
	public abstract Object parse(VKResponse response);
}
