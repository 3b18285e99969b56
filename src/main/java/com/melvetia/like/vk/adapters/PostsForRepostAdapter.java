/*
 * Shows a list of post ids that the signed-in user can repost, filtering and marking them against
 * the user's own list of reposted posts. updateItemsFiltered rebuilds vkItemsFiltered from
 * vkItems, optionally dropping posts already reposted. getView draws each post as a full link with
 * a coin badge whose image depends on two things: whether the post was reposted and whether its id
 * is in the server's VIP list. A click first checks a per-day repost counter stored in the local
 * database, then hands the repost to VkDataHelper.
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
import com.melvetia.like.vk.content.UsersRepostsByDay;
import com.melvetia.like.vk.database.DataSource;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.VkDataHelper;

import java.util.Calendar;
import java.util.List;

public class PostsForRepostAdapter extends ItemsAdapter {

	/**
	 * Prefix joined to the raw post id to build the link text shown in each row.
	 */
	private static final String VK_START = "https://vk.com/";

	public PostsForRepostAdapter(LikeVKActivity activity) {
		super(activity);
	}
	
	@Override
	public String getHideExecutedKey() {
		return SharedPrefUtils.HIDE_REPOSTED_POSTS;
	}

	
	@Override
	protected void updateItemsFiltered() {
		// The filtered list is rebuilt from scratch each time. With no items or no signed-in user,
		// every item passes through unfiltered.
		vkItemsFiltered.clear();
		if (vkItems.size() == 0 || mActivity.getUserSigned() == null) {
			vkItemsFiltered.addAll(vkItems);
			return;
		}
		String[] userRepostsReposted = mActivity.getUserSigned().getRepostsReposted();

		// The hideExecuted flag decides whether reposted posts are dropped or kept. When they are
		// kept, getView marks them with the red or gray coin instead.
		if (hideExecuted) {
			// Скрываем уже репостнутые объекты
			for (int i = 0; i < vkItems.size(); i++) {
				String post = (String) vkItems.get(i);
				if (!Utils.isArrayContainsString(userRepostsReposted, post))
					vkItemsFiltered.add(post);
			}
			return;
		} else {
			vkItemsFiltered.addAll(vkItems);
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so the ViewHolder tag is set but never reused from
		// convertView.
		View view = inflater.inflate(R.layout.list_item_posts_like, parent, false);
		ViewHolder holder = new ViewHolder();

		holder.text = (TextView) view.findViewById(R.id.post_text);
		holder.coin = (TextView) view.findViewById(R.id.post_coin);
		view.setTag(holder);

		final String item = (String) getItem(position);
		holder.text.setText(VK_START + item);

		// coin
		boolean isVip = Utils.isListContainsString(DataStorage.getInstance().getVipPostsIdsFromServer(), item);
		
		// Needs a signed-in user, because getUserSigned() is used here without the null check that
		// updateItemsFiltered makes.
		final boolean arrayContainsString = Utils.isArrayContainsString(mActivity.getUserSigned().getRepostsReposted(), item);
		// For example, a reposted VIP post gets the red coin and a reposted normal post gets gray;
		// an unreposted VIP post gets gold and an unreposted normal post gets blue.
		int coinResource = arrayContainsString ? (isVip ? R.drawable.my_post_red_coin : R.drawable.my_post_gray_coin) : (isVip ? R.drawable.my_post_gold_coin : R.drawable.my_post_blue_coin);
		holder.coin.setBackgroundResource(coinResource);
		if (arrayContainsString)
			holder.coin.setText("");
		else {
			holder.coin.setTextColor(isVip ? mActivity.getResources().getColor(R.color.tab_selected_color) : mActivity.getResources().getColor(R.color.black));
			// Only posts not yet reposted show the "+2" label. VIP posts use the selected-tab
			// color and others use black.
			holder.coin.setText("+2");
		}

		// click
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The daily limit is checked before the already-reposted case, so the limit dialog
				// wins even on a post that was already reposted.
				if (isLimitForToday()) {
					Utils.showInfoDialog(R.string.warning_reposts_by_day, mActivity);
				} else if (arrayContainsString) {
					Toast.makeText(mActivity, R.string.already_reposted, Toast.LENGTH_LONG).show();
				} else {
					VkDataHelper.getInstance(mActivity).repostPost(item);
				}				
			}

		});

		return view;
	}
	
	
	/**
	 * Reads the first table_users_reposts_by_day record for the user. It returns true only when
	 * that record's date string equals today's and its count has reached MAX_REPOSTS_PER_DAY. With
	 * no record, or a record dated another day, it returns false, so the count only applies on the
	 * day it was stored.
	 */
	final boolean isLimitForToday() {
		boolean isLimit = false;
		int idUser = mActivity.getUserSigned().getId();
		String where = "user_vk_id = " + idUser;
		List list = DataSource.getInstance(mActivity).getAllRecords("table_users_reposts_by_day", where, null);
		
		if (list.size() > 0) {
			UsersRepostsByDay usersRepostsByDay = (UsersRepostsByDay)list.get(0);
			Calendar calendarNow = Calendar.getInstance();
			if (Utils.getCalendarToDatabaseNumberString(calendarNow).equals(usersRepostsByDay.getLastDate())) {
				isLimit = (usersRepostsByDay.getCount() >= VkDataHelper.MAX_REPOSTS_PER_DAY);
			}
		}
		
		return isLimit;
	}

}
