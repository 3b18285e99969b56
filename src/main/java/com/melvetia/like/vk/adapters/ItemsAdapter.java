/*
 * Base list adapter that keeps the full item list and a filtered copy, and shows only the filtered
 * one. Subclasses supply the preference key for hiding finished items, the filter in
 * updateItemsFiltered and the row views. Each data change refilters first and then notifies the
 * list.
 */
package com.melvetia.like.vk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemsAdapter extends BaseAdapter {
	protected LikeVKActivity mActivity;
	protected LayoutInflater inflater = null;
	/**
	 * Holds the caller's list after setData, so addData appends into that same list.
	 */
	protected List<Object/*VkGroup или String*/> vkItems = new ArrayList<Object>(0);
	protected List<Object/*VkGroup или String*/> vkItemsFiltered = new ArrayList<Object>(0);
	protected boolean hideExecuted = false;
	/**
	 * Lets subclasses request a second batch of items only once; setData resets it, but addData
	 * does not.
	 */
	protected boolean loadedSecondPart = false;

	protected int rowTextColor = 0;
	protected int rowTextSecondaryColor = 0;

	public class ViewHolder {
		public TextView text;
		public TextView coin;
	}

	public ItemsAdapter(LikeVKActivity activity) {
		mActivity = activity;
		this.inflater = LayoutInflater.from(activity);
		// Calls the subclass override of getHideExecutedKey while the subclass is still being
		// constructed, so the override must not depend on subclass fields.
		hideExecuted = SharedPrefUtils.getPreferenceBoolean(getHideExecutedKey(), mActivity);
		rowTextColor = mActivity.getResources().getColor(R.color.row_text);
		rowTextSecondaryColor = mActivity.getResources().getColor(R.color.row_text_secondary);
	}

	/**
	 * Должен быть переопределен детьми. Вернем ключ SharedPreferences для данного типа адаптера<br>
	 */
	protected String getHideExecutedKey() {
		return "";
	}

	@Override
	public int getCount() {
		return vkItemsFiltered.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions index the filtered list, not vkItems.
		return vkItemsFiltered.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void setData(List items) {
		loadedSecondPart = false;
		vkItems = items;
		updateItemsFiltered();
		notifyDataSetChanged();
	}

	public void addData(List items) {
		vkItems.addAll(items);
		updateItemsFiltered();
		notifyDataSetChanged();
	}

	public void setHideExecuted(boolean isHide) {
		hideExecuted = isHide;
		updateItemsFiltered();
		notifyDataSetChanged();
	}

	/** ДОЛЖЕН быть переопределен в подклассах! Заполняет отфильтрованный список */
	protected void updateItemsFiltered() {

	}


}
