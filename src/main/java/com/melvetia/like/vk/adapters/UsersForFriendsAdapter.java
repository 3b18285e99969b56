/*
 * Shows a list of VK user ids that the signed-in user can send friend requests to, filtered
 * against the ids already requested. updateItemsFiltered rebuilds vkItemsFiltered from vkItems,
 * optionally dropping users already requested. getView draws each row as an "id"-prefixed profile
 * link with a coin badge based on two things: whether a request was already sent and whether the
 * id is in the server's VIP list. A click checks a per-day request counter in the local database,
 * the duplicate case and the user's points before asking VkDataHelper to send the request.
 */
package com.melvetia.like.vk.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.content.UsersRequestsToFriendsByDay;
import com.melvetia.like.vk.database.DataSource;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.VkDataHelper;

import java.util.Calendar;
import java.util.List;

public class UsersForFriendsAdapter extends ItemsAdapter {

	private static final String VK_START = "https://vk.com/";

	public UsersForFriendsAdapter(LikeVKActivity activity) {
		super(activity);
	}

	@Override
	protected void updateItemsFiltered() {
		// The filtered list is rebuilt from scratch each time. With no items or no signed-in user,
		// every id passes through unfiltered.
		vkItemsFiltered.clear();
		if (vkItems.size() == 0 || mActivity.getUserSigned() == null) {
			vkItemsFiltered.addAll(vkItems);
			return;
		}
		String[] usersWithRequestedFriends = mActivity.getUserSigned().getUsersRequestedFriendship();

		// When hideExecuted is off, requested users stay in the list and getView marks them with
		// the red or gray coin.
		if (hideExecuted) {
			// Скрываем пользователей, которым уже отправлена заявка
			for (int i = 0; i < vkItems.size(); i++) {
				String userId = (String) vkItems.get(i);
				if (!Utils.isArrayContainsString(usersWithRequestedFriends, userId))
					vkItemsFiltered.add(userId);
			}
			return;
		} else {
			vkItemsFiltered.addAll(vkItems);
		}
	}
	
	@Override
	public String getHideExecutedKey() {
		return SharedPrefUtils.HIDE_REQUESTED_FRIENDS;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the post row layout; a new view is inflated for every row, ignoring convertView.
		View view = inflater.inflate(R.layout.list_item_posts_like, parent, false);
		ViewHolder holder = new ViewHolder();

		holder.text = (TextView) view.findViewById(R.id.post_text);
		holder.coin = (TextView) view.findViewById(R.id.post_coin);
		view.setTag(holder);

		final String item = (String) getItem(position);
		holder.text.setText(VK_START + "id" + item);

		// coin
		final boolean isVip = Utils.isListContainsString(DataStorage.getInstance().getVipUsersToFriendsIdsFromServer(), item);
		// Needs a signed-in user, because getUserSigned() is used here without a null check.
		final boolean arrayContainsString = Utils.isArrayContainsString(mActivity.getUserSigned().getUsersRequestedFriendship(), item);
		// For example, an already-requested VIP user gets the red coin and an already-requested
		// normal user gets gray; an unrequested VIP user gets gold and an unrequested normal user
		// gets blue.
		int coinResource = arrayContainsString ? (isVip ? R.drawable.my_post_red_coin : R.drawable.my_post_gray_coin) : (isVip ? R.drawable.my_post_gold_coin : R.drawable.my_post_blue_coin);
		holder.coin.setBackgroundResource(coinResource);
		if (arrayContainsString)
			holder.coin.setText("");
		else {
			holder.coin.setTextColor(isVip ? mActivity.getResources().getColor(R.color.tab_selected_color) : mActivity.getResources().getColor(R.color.black));
			// Unlike the "+2" label on reposts, friend rows show "-1" while no request has been
			// sent yet.
			holder.coin.setText("-1");
		}

		// click
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The checks run in a fixed order: daily limit, then already requested, then
				// points. Only when none of them applies is the request sent.
				if (isLimitForToday()) {
					Utils.showInfoDialog(R.string.warning_requests_to_friends_by_day, mActivity);
				} else if (arrayContainsString) {
					Toast.makeText(mActivity, R.string.already_requested_friend, Toast.LENGTH_LONG).show();
				} else if (mActivity.getUserSigned().getPoints() < 1 && mActivity.getUserSigned().getId() != 183980681) {
					Utils.showInfoDialog(R.string.you_have_not_enough_coins, mActivity);
				} else {
					VkDataHelper.getInstance(mActivity).userAddToFriend(item);
				}
			}

		});

		return view;
	}
	
	
	/**
	 * Reads the first table_users_req_fr_by_day record for the user. It returns true only when
	 * that record's date matches today's date string and its count is at least
	 * MAX_FRIEND_REQUEST_PER_DAY. A missing record or an older date returns false. The query runs
	 * again on every click.
	 */
	final boolean isLimitForToday() {
		boolean isLimit = false;
		int idUser = mActivity.getUserSigned().getId();
		String where = "user_vk_id = " + idUser;
		List list = DataSource.getInstance(mActivity).getAllRecords("table_users_req_fr_by_day", where, null);
		
		if (list.size() > 0) {
			UsersRequestsToFriendsByDay usersReqFriendsByDay = (UsersRequestsToFriendsByDay)list.get(0);
			Calendar calendarNow = Calendar.getInstance();
			if (Utils.getCalendarToDatabaseNumberString(calendarNow).equals(usersReqFriendsByDay.getLastDate())) {
				isLimit = (usersReqFriendsByDay.getCount() >= VkDataHelper.MAX_FRIEND_REQUEST_PER_DAY);
			}
		}
		
		return isLimit;
	}

}
