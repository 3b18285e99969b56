/*
 * Callback for moving one page forward or back.
 */
package com.melvetia.like.vk.fragments;

public interface OnClickNextPage
{
	void goToNextPage();

	void goToPreviousPage();
}
