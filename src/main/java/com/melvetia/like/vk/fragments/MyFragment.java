/*
 * Base fragment that keeps a typed reference to its hosting LikeVKActivity and sets up that
 * activity's shared action bar and add button for whichever subclass is showing. Subclasses
 * override the small hook methods for empty view, title, add button and its icon, and the base
 * updateMenu and onResume read them. invalidateOptionsMenu applies updateMenu before asking the
 * activity to rebuild its menu.
 */
package com.melvetia.like.vk.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.Product;
import com.melvetia.like.vk.R;

public class MyFragment extends Fragment
{
	private boolean refreshing = false;

	public void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
	}

	/**
	 * Null until onAttach. getPrice, updateMenu's callers and onResume need the fragment attached;
	 * only invalidateOptionsMenu checks for null.
	 */
	protected LikeVKActivity	mActivity	= null;

	public MyFragment()
	{
		mActivity = null;
	}

	@Override
	public void onAttach(Activity activity)
	{
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		mActivity = (LikeVKActivity) activity;
		super.onAttach(activity);
	}

	protected String getPrice(String productId)
	{
		// Returned when the activity has no product for this ID.
		String price = "-,--$";
		Product inAppProduct = mActivity.getAvailableInAppProduct(productId);
		if (inAppProduct != null)
		{
			price = inAppProduct.price;
		}
		return price;
	}

	protected void invalidateOptionsMenu()
	{
		if (mActivity != null)
		{
			updateMenu(mActivity.getMenu(), mActivity.getSupportActionBar(), mActivity.getCustomViewActionBar());
			mActivity.invalidateOptionsMenu();
		}
	}

	protected boolean isVisibleEmptyView()
	{
		return false;
	}

	public void updateMenu(Menu menu, ActionBar supportActionBar, View customViewActionBar)
	{
		// pbInAppUI follows isVisibleEmptyView, while llInAppProgress and tvEmpty are always
		// hidden here.
		customViewActionBar.findViewById(R.id.pbInAppUI).setVisibility(isVisibleEmptyView() ? View.VISIBLE : View.GONE);
		customViewActionBar.findViewById(R.id.llInAppProgress).setVisibility(View.GONE);
		customViewActionBar.findViewById(R.id.tvEmpty).setVisibility(View.GONE);
		// Hides the action bar's own title so tvTitle in the custom view is the only title shown.
		supportActionBar.setDisplayShowTitleEnabled(false);
		customViewActionBar.findViewById(R.id.tvTitle).setVisibility(isTitleVisible() ? View.VISIBLE : View.GONE);
		((TextView) customViewActionBar.findViewById(R.id.tvTitle)).setText(getTitle());
	}

	public void onBtnAddClick()
	{
	}

	public void onBtnActionSyncClick()
	{
	}

	protected boolean isTitleVisible()
	{
		return true;
	}

	public String getTitle()
	{
		return "Накрутка ВК";
	}

	public boolean isShowAddBtn()
	{
		return true;
	}

	public int getImageResourceBtnAdd()
	{
		return R.drawable.ic_action_add_item_page;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume so the shared button takes the icon and visibility of the fragment
		// now in front.
		mActivity.getBtnAdd().setImageResource(getImageResourceBtnAdd());
		mActivity.getBtnAdd().setVisibility(isShowAddBtn() ? View.VISIBLE : View.GONE);
	}

}
