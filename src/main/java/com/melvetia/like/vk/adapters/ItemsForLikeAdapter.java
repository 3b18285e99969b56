/*
 * Lists posts to like for coins; each item is a string appended to the site's base address for
 * display. When hiding is on, posts already in the signed-in user's liked-or-reposted list are
 * dropped. Each row's badge depends on whether the post is in the VIP list from DataStorage and
 * whether the user already acted on it. A tap checks a per-day like limit in the local database,
 * then either likes the post or reports it as already liked.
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
import com.melvetia.like.vk.content.UsersLikesByDay;
import com.melvetia.like.vk.database.DataSource;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.VkDataHelper;

import java.util.Calendar;
import java.util.List;

public class ItemsForLikeAdapter extends ItemsAdapter {

	private static final String VK_START = "https://vk.com/"; 
	
	/**
	 * Вернем ключ SharedPreferences для данного типа адаптера<br>
	 * Метод переопределяет метод вышестоящего класса
	 */
	@Override
	public String getHideExecutedKey() {
		return SharedPrefUtils.HIDE_LIKED_POSTS;
	}

	public ItemsForLikeAdapter(LikeVKActivity activity) {
		super(activity);
	}
	
	/**
	 * Заполняет отфильтрованный список<br>
	 * Метод переопределяет метод вышестоящего класса
	 */
	@Override
	protected void updateItemsFiltered() {
		vkItemsFiltered.clear();
		// With no items or no signed-in user, every item passes unfiltered, so the hide setting
		// has no effect.
		if (vkItems.size() != 0 && mActivity.getUserSigned() != null){
			String[] userIds = mActivity.getUserSigned().getLikesReposted();
			if (hideExecuted) {
				for (int i = 0; i < vkItems.size(); i++) {
					String data = (String) vkItems.get(i);
					// An item is kept only when it is absent from the user's liked-or-reposted
					// array.
					boolean result = Utils.isArrayContainsString(userIds,data);
					if (!result) { 
						vkItemsFiltered.add(data);
					}
				}
			} else {
				vkItemsFiltered.addAll(vkItems);
			}
		} else {
			vkItemsFiltered.addAll(vkItems);
		}
	}

	/**
	 * Возвращаем view для отображения
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_list_coin, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) convertView.findViewById(R.id.tableRowText);
		holder.coin = (TextView) convertView.findViewById(R.id.tablerowButton);
		convertView.setTag(holder);

		final String item = (String) getItem(position);

		// Видимые поля tablerow
		holder.text.setText(VK_START + item);
		// Example: a VIP post the user has not liked gets the gold coin, +1 and the selected-tab
		// text colour; after liking, it gets the red coin with no text.
		boolean vip = (Utils.isListContainsString(DataStorage.getInstance().getVipLikesIdsFromServer(), item));
		// Computed when the row is built and captured by the click listener, so a tap uses this
		// value until the row is rebuilt.
		boolean userHas = (Utils.isArrayContainsString(mActivity.getUserSigned().getLikesReposted(), item));
		holder.coin.setBackgroundResource(!userHas ? (vip ? R.drawable.my_post_gold_coin : R.drawable.my_post_blue_coin)
				:  (vip ? R.drawable.my_post_red_coin : R.drawable.my_post_gray_coin));
		if (userHas) {// если пользователь ранее ставил лайк/репост
			holder.coin.setText("");
		} else {
			holder.coin.setTextColor(vip ? mActivity.getResources().getColor(
					R.color.tab_selected_color) : mActivity.getResources().getColor(R.color.black));
			holder.coin.setText("+1");
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is checked before userHas, so at the limit even an already liked post
				// shows the limit warning.
				if (isLimitForToday()) {
					Utils.showInfoDialog(R.string.warning_likes_by_day, mActivity);
				} else {
					//	Если пользователь не ставил раньше
					if (!userHas){
						VkDataHelper.getInstance(mActivity).likePost(item);
					} else { //если пользователь уже ставил лайк
						Toast.makeText(mActivity, R.string.already_liked, Toast.LENGTH_LONG).show();	
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Follows the same rule as the subscription limit, but against the likes table and
	 * MAX_LIKES_PER_DAY. The user is limited only when their first row is dated today and its
	 * count has reached the maximum.
	 */
	final boolean isLimitForToday() {
		boolean isToday = false;
		boolean isLimit = false;
		int vkId = mActivity.getUserSigned().getId();
		DataSource dataSource = DataSource.getInstance(mActivity);
		List list = dataSource.getAllRecords("table_users_likes_by_day", "user_vk_id = " + vkId, null);
		if (list.size() > 0) {
			UsersLikesByDay usersLikesByDay = (UsersLikesByDay) list.get(0);
			String lastDate = usersLikesByDay.getLastDate();
			String nowDate = Utils.getCalendarToDatabaseNumberString(Calendar.getInstance());
			if (nowDate.equals(lastDate)) {
				isToday = true;
			}
			if (isToday) {
				if (usersLikesByDay.getCount() >= VkDataHelper.MAX_LIKES_PER_DAY) {
					isLimit = true;
				}
			}
		}
		return isLimit;
	}

}
