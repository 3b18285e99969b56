/*
 * Event handed to update listeners. It carries a request type, an item category, and an optional
 * item ID set after construction. The category is either given directly, derived from an ItemType,
 * or defaults to ALL.
 */
package com.melvetia.like.vk.loader;

import com.melvetia.vk.ItemType;

public class RefreshObject
{
	/**
	 * Null until setItemId is called; not final, unlike the other two fields.
	 */
	public String itemId;
	public final RqTypeItemType rqItemType;
	public final RqTypeEnum rqType;

	public RefreshObject(RqTypeItemType rqItemType, RqTypeEnum rqType)
	{
		this.rqItemType = rqItemType;
		this.rqType = rqType;
	}

	public RefreshObject(ItemType itemType, RqTypeEnum rqType)
	{
		this.rqItemType = getRqItemTypeByItemType(itemType);
		this.rqType = rqType;
	}

	private RqTypeItemType getRqItemTypeByItemType(ItemType itemType)
	{
		RqTypeItemType result = null;
		// A null itemType throws NullPointerException from the switch. Any ItemType other than the
		// four listed leaves rqItemType null.
		switch (itemType)
		{
		case VK_GROUP:
			result = RqTypeItemType.GROUP;
			break;
		case VK_POST:
			result = RqTypeItemType.POST;
			break;
		case VK_LIKE:
			result = RqTypeItemType.LIKE;
			break;
		case VK_FRIEND:
			result = RqTypeItemType.FRIEND;
			break;

		default:
			break;
		}
		return result;
	}

	public RefreshObject(RqTypeEnum rqType)
	{
		this.rqItemType = RqTypeItemType.ALL;
		this.rqType = rqType;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

}
