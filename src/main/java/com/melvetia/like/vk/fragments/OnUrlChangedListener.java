/*
 * Receives the new URL each time MyWebView sees its current URL change.
 */
package com.melvetia.like.vk.fragments;

public interface OnUrlChangedListener
{
	void onUrlChangedListener(String Url);
}
