/*
 * Process-wide holder for data from the server and VK: the group list, ID lists of groups, posts,
 * likes and users to friend, their VIP counterparts, two status flags, and the list of earn-money
 * offers. Callers reach it through getInstance. clear replaces the singleton, so later getInstance
 * calls see fresh state, but any caller still holding the old instance keeps seeing its data. The
 * VIP setters turn null into an empty list, while the other setters store whatever they get,
 * including null.
 */
package com.melvetia.like.vk.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataStorage
{
	private List					groupsFromServer				= null;
	private static DataStorage		dataStorage						= null;
	private boolean					needUpdateUserInfoFromServer	= false;
	private boolean					connectedToServer				= false;
	private volatile List				vipGroupIdsFromServer	= null;
	/**
	 * The non-VIP lists start empty, while the VIP lists stay null until their setter is first
	 * called.
	 */
	private volatile List				groupIds				= new ArrayList(0);
	private volatile ArrayList			vipPostsIdsFromServer	= null;
	private volatile List				postsIds				= new ArrayList(0);
	private volatile ArrayList			vipLikesIdsFromServer	= null;
	private volatile List				likesIds				= new ArrayList(0);
	private volatile ArrayList			vipUsersToFriendsIdsFromServer	= null;
	private volatile List				usersToFriendsIds				= new ArrayList(0);
	/**
	 * Empty until updateEarnMoneyObjects is called.
	 */
	private List					earnMoneyObjects				= new ArrayList();

	private DataStorage()
	{
	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized DataStorage getInstance()
	{
		if (dataStorage == null)
		{
			dataStorage = new DataStorage();
		}
		return dataStorage;
	}

	public List getGroupsFromServer()
	{
		return groupsFromServer;
	}

	public void setGroupsFromServer(List groupsFromServer)
	{
		this.groupsFromServer = groupsFromServer;
	}

	public void setNeedUpdateUserInfoFromServer(boolean needUpdateUserInfoFromServer)
	{
		this.needUpdateUserInfoFromServer = needUpdateUserInfoFromServer;
	}

	public boolean isNeedUpdateUserInfoFromServer()
	{
		return needUpdateUserInfoFromServer;
	}

	public void clear()
	{
		// Replaces only the static reference; the object this is called on keeps its fields.
		dataStorage = new DataStorage();
	}

	public void setConnectedToServer(boolean connectedToServer)
	{
		this.connectedToServer = connectedToServer;
	}

	public boolean isConnectedToServer()
	{
		return connectedToServer;
	}

	/**
	 * Stored as given, not copied, and null is kept as null.
	 */
	public void setGroupsIdsFromServer(List groupIds)
	{
		this.groupIds = groupIds;
	}

	public List getGroupsIdsFromServer()
	{
		return groupIds;
	}

	/**
	 * A non-null list is stored as given, not copied, unlike the array setters below.
	 */
	public void setVipGroupIdsFromServer(List vipGroupIdsFromServer)
	{
		if (vipGroupIdsFromServer == null)
		{
			this.vipGroupIdsFromServer = new ArrayList();
		}
		else
		{
			this.vipGroupIdsFromServer = vipGroupIdsFromServer;
		}
	}

	public List getVipGroupIdsFromServer()
	{
		return vipGroupIdsFromServer;
	}

	public void setVipPostsIdsFromServer(String[] vipPostsIdsFromServer)
	{
		if (vipPostsIdsFromServer == null)
		{
			this.vipPostsIdsFromServer = new ArrayList();
		}
		else
		{
			// Copied into a new ArrayList because Arrays.asList is fixed-size; the copy can have
			// elements added or removed.
			this.vipPostsIdsFromServer = new ArrayList(Arrays.asList(vipPostsIdsFromServer));
		}
	}

	public ArrayList getVipPostsIdsFromServer()
	{
		return vipPostsIdsFromServer;
	}

	public void setPostsIds(List postsIds)
	{
		this.postsIds = postsIds;
	}

	public List getPostsIds()
	{
		return postsIds;
	}

	/**
	 * Same handling as setVipPostsIdsFromServer: null becomes an empty list, and an array is
	 * copied into a growable list.
	 */
	public void setVipLikesIdsFromServer(String[] vipLikesIdsFromServer)
	{
		if (vipLikesIdsFromServer == null)
		{
			this.vipLikesIdsFromServer = new ArrayList();
		}
		else
		{
			this.vipLikesIdsFromServer = new ArrayList(Arrays.asList(vipLikesIdsFromServer));
		}
	}

	public ArrayList getVipLikesIdsFromServer()
	{
		return vipLikesIdsFromServer;
	}

	public void setLikesIds(List likesIds)
	{
		this.likesIds = likesIds;
	}

	public List getLikesIds()
	{
		return likesIds;
	}

	public void setVipUsersToFriendsIdsFromServer(String[] usersToFriendsIdsFromServer)
	{
		if (usersToFriendsIdsFromServer == null)
		{
			this.vipUsersToFriendsIdsFromServer = new ArrayList();
		}
		else
		{
			this.vipUsersToFriendsIdsFromServer = new ArrayList(Arrays.asList(usersToFriendsIdsFromServer));
		}
	}

	public ArrayList getVipUsersToFriendsIdsFromServer()
	{
		return vipUsersToFriendsIdsFromServer;
	}

	public void setUsersToFriendsIds(List usersToFriendsIds)
	{
		this.usersToFriendsIds = usersToFriendsIds;
	}

	public List getUsersToFriendsIds()
	{
		return usersToFriendsIds;
	}
	
	public List getEarnMoneyObjects()
	{
		return earnMoneyObjects;
	}
	
	public void updateEarnMoneyObjects(Context context)
	{
		// Assigns a new list on each call, so a list fetched earlier through getEarnMoneyObjects
		// does not see the update.
		this.earnMoneyObjects = EarnMoneyObjectsUtils.getEarnMoneyObjects(context);
	}

}
