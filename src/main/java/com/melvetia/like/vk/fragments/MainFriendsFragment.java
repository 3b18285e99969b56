/*
 * Shows users the signed-in user can send friend requests to; the list is requested by
 * ServerHelperNew.getUsersToFriends and read back from DataStorage. The add button opens
 * AddUserFragment. dataWasUpdated redraws when the list arrives and records each successfully
 * requested user by appending the id to the signed-in user's requested-friendship array. It also
 * reports server errors, VK errors and the VK add limit.
 */
package com.melvetia.like.vk.fragments;

import android.widget.Toast;

import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.adapters.ItemsAdapter;
import com.melvetia.like.vk.adapters.UsersForFriendsAdapter;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.server.ServerHelperNew;

import java.util.ArrayList;
import java.util.List;

public class MainFriendsFragment extends MainItemsFragment {

	public static MyFragment newInstance() {
		return new MainFriendsFragment();
	}

	@Override
	protected int getFragmentId() {
		return R.layout.fragment_main_friends;
	}
	@Override
	protected int getAddBtnTextId(){
		return R.string.add_to_friends;
	}
	@Override
	protected MyFragment getAddFragment(){
		return new AddUserFragment();
	}

	@Override
	protected void requestItems() {
		ServerHelperNew.getUsersToFriends(mActivity);
	}

	@Override
	protected ItemsAdapter createItemsAdapter() {
		return new UsersForFriendsAdapter(mActivity);
	}

	@Override
	protected String getHelp1WasShownKey() {
		return SharedPrefUtils.HELP1_WAS_SHOWN;
	}

	@Override
	protected String getHideExecutedItemsKey() {
		return SharedPrefUtils.HIDE_REQUESTED_FRIENDS;
	}

	@Override
	public void dataWasUpdated(final RefreshObject object, Object... data) {
		// After the base class runs, each request type is handled on the UI thread.
		super.dataWasUpdated(object, data);
		mActivity.runOnUiThread(new Runnable() {
			public void run(){
				if (RqTypeEnum.RQ_SERV_GET_ITEMS_SUCCESS == object.rqType){
					updateItemsIfExist(null);
				} else if (RqTypeEnum.RQ_SERV_EXE_ITEM_SUCCESS == object.rqType){
					String userId = object.itemId;
					String[] usersRequestedFriendshipString = mActivity.getUserSigned().getUsersRequestedFriendship();
					// Grows the array by one. With 3 ids the new array has 4: the old ids are
					// copied to indices 0 to 2 and the new id goes to index 3. The new array is
					// set back on the user before the list is redrawn.
					String[] usersRequestedFriendshipStringNew = new String[usersRequestedFriendshipString.length + 1];
					System.arraycopy(usersRequestedFriendshipString, 0, usersRequestedFriendshipStringNew, 0, usersRequestedFriendshipString.length);
					usersRequestedFriendshipStringNew[usersRequestedFriendshipStringNew.length - 1] = userId;
					mActivity.getUserSigned().setUsersRequestedFriendship(usersRequestedFriendshipStringNew);
					updateItemsIfExist(0);
				} else if (RqTypeEnum.RQ_SERV_EXE_ITEM_ERROR == object.rqType){
					Toast.makeText(mActivity, R.string.error_rq_server, Toast.LENGTH_LONG)
					.show();
				} else if (RqTypeEnum.RQ_VK_EXE_ITEM_ERR == object.rqType){
					Toast.makeText(mActivity, R.string.exe_item_vk_error, Toast.LENGTH_LONG)
					.show();
				} else if (RqTypeEnum.RQ_ADD_TO_FRIEND_ERR_VK_LIMIT == object.rqType){
					Utils.showInfoDialog(R.string.vk_error_add_limit, mActivity);
				}
			}
		});
	}
	
	@Override
	protected boolean updateItemsIfExist(Integer scrollPosition) {
		// The scroll position is not passed on. The stored ids are copied into a new list and
		// shown, or an empty list is shown when there are no ids or no user is signed in. Returns
		// true only in the first case.
		boolean updated = false;
		if (DataStorage.getInstance().getUsersToFriendsIds() != null
				&& DataStorage.getInstance().getUsersToFriendsIds().size() != 0
				&& mActivity.getUserSigned() != null) {			
			List userIds = new ArrayList();
			userIds.addAll(DataStorage.getInstance().getUsersToFriendsIds());
			updateItems(userIds);
			updated = true;
		} else {
			updateItems(new ArrayList(0));
		}
		return updated;
	}
	@Override
	public String getTitle()
	{
	return "Друзья";	
	}
}
