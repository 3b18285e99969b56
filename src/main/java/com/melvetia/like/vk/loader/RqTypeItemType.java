/*
 * Item categories a refresh event applies to; ALL is set when an event is built with no specific
 * category.
 */
package com.melvetia.like.vk.loader;

public enum RqTypeItemType
{
	GROUP, POST, LIKE, FRIEND, ALL;
}
