/*
 * Supplies the rows of a navigation menu: six fixed entries, each pairing a label with a fragment
 * class, built once in the constructor. The first row uses a separate header layout that also
 * shows the signed-in user's points and first name from the activity. Every other row shows only
 * its label. Callers can read the fragment class of a clicked row through getItem.
 */
package com.melvetia.like.vk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.content.VkUser;
import com.melvetia.like.vk.fragments.MainEarnMoneyFragment;
import com.melvetia.like.vk.fragments.MainFriendsFragment;
import com.melvetia.like.vk.fragments.MainGroupsFragment;
import com.melvetia.like.vk.fragments.MainLikesFragment;
import com.melvetia.like.vk.fragments.MainPostsFragment;
import com.melvetia.like.vk.fragments.MenuFragment;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Raw list of MenuObject entries. Insertion order fixes each entry's position, and position 0
	 * is the one drawn as the user header.
	 */
	private List menuObjects = new ArrayList();
	private LikeVKActivity mActivity;
	
	
	public MenuAdapter(LikeVKActivity activity){

		mActivity = activity;
				
		// This first entry is shown with the user header layout in getView, so its label sits on
		// the header row.
		menuObjects.add(new MenuObject("Накрутка ВК", MenuFragment.class));
		menuObjects.add(new MenuObject("Лайки", MainLikesFragment.class));
		menuObjects.add(new MenuObject("Подписчики групп", MainGroupsFragment.class));
		menuObjects.add(new MenuObject("Репосты", MainPostsFragment.class));
		menuObjects.add(new MenuObject("Друзья", MainFriendsFragment.class));
		menuObjects.add(new MenuObject("Заработать монеты!", MainEarnMoneyFragment.class));
		
		inflater = LayoutInflater.from(activity);
    }	
	
	@Override
	public int getCount() {		
		return menuObjects.size();
	}

	@Override
	public MenuObject getItem(int id) {
		return (MenuObject)menuObjects.get(id);
	}
	
	
	@Override
	public long getItemId(int id) {
		// Every row reports id 0, so item ids cannot tell rows apart; callers must use the
		// position instead.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh view is inflated on every call, because row 0 and the
		// other rows use different layouts.
		View view = null;
		
		if (position == 0) {
			view = inflater.inflate(R.layout.menu_list_item_user, parent, false);
			updateInfo(view);
		} else {
			view = inflater.inflate(R.layout.menu_list_item, parent, false);
		}
		
				
		// Both layouts must contain list_item_name, or this lookup returns null and setText
		// throws.
		TextView name = (TextView) view.findViewById(R.id.list_item_name);
		MenuObject object = getItem(position);

		// The list holds no null entries, so the "..." fallback is not reached with the current
		// entries.
		name.setText(object != null ? object.name : "...");

		return view;
	}
	
	
	/**
	 * Fills the header row from the signed-in user. With no user, both points and name show "---".
	 */
	protected void updateInfo(View view) {
		VkUser user = mActivity.getUserSigned();
		
		if (user != null) {
			// Коины 						
			int countCoins = user.getPoints();
			// Points are shown only after the user's info has been received; until then the stored
			// value is replaced by "---".
			if (user.isInfoReceived())
				((TextView)view.findViewById(R.id.menu_item_user_points)).setText(countCoins + "");
			else
				((TextView)view.findViewById(R.id.menu_item_user_points)).setText("---");			
			
			// Имя
			((TextView)view.findViewById(R.id.menu_item_user_name)).setText(user.getFirstName());
			
		} else {
			((TextView)view.findViewById(R.id.menu_item_user_points)).setText("---");
			((TextView)view.findViewById(R.id.menu_item_user_name)).setText("---");
		}
		
	}

	
	public class MenuObject {
		
		public Class fragmentClass;
		public String name;
		public boolean main;
		
		public MenuObject(String name, Class fragmentClass){
			// main is set to true for every entry, and nothing in this adapter reads it.
			this.main = true;
			this.name = name;
			this.fragmentClass = fragmentClass;
		}
		
		
	}

}
