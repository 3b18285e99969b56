/*
 * Lists groups the user can subscribe to for coins, with a coin badge coloured by VIP status and
 * by whether the user already subscribed or is a member. When hiding is on, subscribed and member
 * groups drop out. If three or fewer rows remain, or the user scrolls into the second half, one
 * more batch of groups is requested through VkDataHelper. loadedSecondPart guards that request so
 * it happens once per setData. Taps are checked against a per-day subscription limit kept in the
 * local database before subscribing.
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
import com.melvetia.like.vk.content.UsersSubsByDay;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.database.DataSource;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.VkDataHelper;

import java.util.Calendar;
import java.util.List;

public class GroupsForSubAdapter extends ItemsAdapter {

	public GroupsForSubAdapter(LikeVKActivity activity) {
		super(activity);
	}

	/**
	 * Вернем ключ SharedPreferences для данного типа адаптера<br>
	 */
	@Override
	public String getHideExecutedKey() {
		return SharedPrefUtils.HIDE_SUBSCRIBED_GROUPS;
	}

	@Override
	protected void updateItemsFiltered() {
		vkItemsFiltered.clear();
		if (hideExecuted) {
			for (int i = 0; i < vkItems.size(); i++) {
				VkGroup vkGroup = (VkGroup) vkItems.get(i);
				// A group stays only when the user neither subscribed through the app nor is
				// already a member.
				if (!vkGroup.isWasSubscribedByThisUser && !vkGroup.isMember) { // скрываем отслеживаемые
					vkItemsFiltered.add(vkGroup);
				}
			}
		} else {
			vkItemsFiltered.addAll(vkItems);
		}
		// Example: 10 groups with 8 hidden leaves 2 rows, so the next batch is requested at once
		// instead of waiting for a scroll.
		if ((vkItemsFiltered.size() <= 3) && !loadedSecondPart) {
			VkDataHelper.getInstance(mActivity).getVkGroupsByIdsMax250(DataStorage.getInstance().getGroupsIdsFromServer(), 1);
			// Set right after the request so later refilters or getView calls do not repeat it;
			// only setData clears it.
			loadedSecondPart = true;
		}
	

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// подгружаем вторую часть групп, когда список прокручен до середины или почти пуст
		if ( ( ( position >= getCount() / 2)  || (getCount() <= 3) )  && !loadedSecondPart) {
			// Example: with 20 rows, displaying position 10 (20/2) triggers the request; with 3 or
			// fewer rows, any position does.
			VkDataHelper.getInstance(mActivity).getVkGroupsByIdsMax250(DataStorage.getInstance().getGroupsIdsFromServer(), 1);
			loadedSecondPart = true;
		}
		convertView = inflater.inflate(R.layout.item_list_coin, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) convertView.findViewById(R.id.tableRowText);
		holder.coin = (TextView) convertView.findViewById(R.id.tablerowButton);
		convertView.setTag(holder);

		final VkGroup item = (VkGroup) getItem(position);

		// Видимые поля tablerow
		holder.text.setText(item.name);
		// Open groups get a gold or blue badge, and subscribed or joined groups get red or gray;
		// the first of each pair is for VIP groups.
		holder.coin.setBackgroundResource((item.isWasSubscribedByThisUser || item.isMember) ? (item.isVip ? R.drawable.my_post_red_coin
				: R.drawable.my_post_gray_coin) : (item.isVip ? R.drawable.my_post_gold_coin
				: R.drawable.my_post_blue_coin));
		if (!item.isWasSubscribedByThisUser && !item.isMember) {
			holder.coin.setTextColor(item.isVip ? mActivity.getResources().getColor(R.color.tab_selected_color)
					: mActivity.getResources().getColor(R.color.black));
			holder.coin.setText("+3");
		} else {
			holder.coin.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Membership is checked before the daily limit, so members never reach the limit
				// check. A previously subscribed group takes the free resubscribe path instead of
				// subToGroup.
				if (item.isMember) {
					Utils.showInfoDialog(R.string.already_member, mActivity);
				} else {
					if (isLimitForToday()) {
						Utils.showInfoDialog(R.string.warning_subs_by_day, mActivity);
					} else {
						if (item.isWasSubscribedByThisUser) {
							Toast.makeText(mActivity, R.string.free_resubscribe, Toast.LENGTH_LONG).show();
							VkDataHelper.getInstance(mActivity).subToGroupFree(item);
						} else {
							VkDataHelper.getInstance(mActivity).subToGroup(item);
						}
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Reads the first stored row for this user id. The limit applies only when that row's date
	 * equals today's date string and its count has reached MAX_SUBS_PER_DAY. No row, or a row from
	 * another day, means no limit.
	 */
	final boolean isLimitForToday() {
		boolean isToday = false;
		boolean isLimit = false;
		int vkId = mActivity.getUserSigned().getId();
		DataSource dataSource = DataSource.getInstance(mActivity);
		List list = dataSource.getAllRecords("table_users_subs_by_day", "user_vk_id = " + vkId, null);
		if (list.size() > 0) {
			UsersSubsByDay usersSubsByDay = (UsersSubsByDay) list.get(0);
			String lastDate = usersSubsByDay.getLastDate();
			String nowDate = Utils.getCalendarToDatabaseNumberString(Calendar.getInstance());
			if (nowDate.equals(lastDate)) {
				isToday = true;
			}
			if (isToday) {
				if (usersSubsByDay.getCount() >= VkDataHelper.MAX_SUBS_PER_DAY) {
					isLimit = true;
				}
			}
		}
		return isLimit;
	}

}
