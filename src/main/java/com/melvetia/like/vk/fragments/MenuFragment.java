/*
 * Shows the signed-in user's first name and point balance, or an authorize button when no user is
 * signed in, and moves the login sequence forward from update events. It registers with
 * UpdaterData when its view is created and unregisters in onDestroy. Each update is handled on the
 * UI thread. A user-info event starts a server login the first time and a stats fetch after that,
 * and a login-end event starts a stats fetch. refreshFields reads the activity's signed-in user
 * again on every call, so it can run after any event.
 */
package com.melvetia.like.vk.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.UpdateDataInteface;
import com.melvetia.like.vk.UpdaterData;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.server.ServerHelper;
import com.vk.sdk.VKSdk;

public class MenuFragment extends MyFragment implements View.OnClickListener, UpdateDataInteface
{
	private TextView			tvCoins;
	private TextView			tvName;
	private View				btnAutorize;
	private View				ltCoins;
	private View				ltName;
	private View				progressView;
	private View				btnRefresh;

	public static MyFragment newInstance()
	{
		return new MenuFragment();
	}

	public MenuFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the layout's root layout_* attributes are not applied
		// against the container.
		View view = inflater.inflate(R.layout.menu_fragment, null);
		ltName = view.findViewById(R.id.ltName);
		tvName = (TextView) view.findViewById(R.id.tvName);

		ltCoins = view.findViewById(R.id.ltCoins);
		tvCoins = (TextView) view.findViewById(R.id.tvCoins);

		btnAutorize = view.findViewById(R.id.btnAutorize);
		btnAutorize.setOnClickListener(this);

		// Paired with the removal in onDestroy. dataWasUpdated moves its work onto the UI thread
		// itself, so the thread UpdaterData calls from does not matter here.
		UpdaterData.getInstance().addUpdateVkDataInteface(this);
		return view;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btnAutorize:
			// Starts the VK SDK sign-in with the scope the activity defines; the result comes back
			// through the activity, not this listener.
			VKSdk.authorize(LikeVKActivity.sMyScope, true, true);
			break;

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The list is rebuilt from the installed packages on every resume, so apps installed while
		// the user was away are marked as done when they return.
		DataStorage.getInstance().updateEarnMoneyObjects(mActivity);
		mActivity.setRefreshing(false);
		// Runs after super.onResume, which has already hidden the add button because isShowAddBtn
		// returns false here.
		refreshFields();
	}

	public void refreshFields()
	{
		// With no signed-in user, only the authorize button is shown and the name and coin rows
		// are hidden.
		if (mActivity.getUserSigned() != null)
		{
			btnAutorize.setVisibility(View.GONE);
			ltCoins.setVisibility(View.VISIBLE);
			ltName.setVisibility(View.VISIBLE);

			tvName.setText(mActivity.getUserSigned().getFirstName());
			// Until the user's info has arrived, the coin field shows "---" instead of whatever
			// getPoints holds at that point.
			if (mActivity.getUserSigned().isInfoReceived())
			{
				tvCoins.setText("" + mActivity.getUserSigned().getPoints());
			}
			else
			{
				tvCoins.setText("---");
			}
		}
		else
		{
			btnAutorize.setVisibility(View.VISIBLE);
			ltCoins.setVisibility(View.GONE);
			ltName.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateMenu(Menu menu, ActionBar supportActionBar, View customViewActionBar)
	{
		super.updateMenu(menu, supportActionBar, customViewActionBar);
		customViewActionBar.findViewById(R.id.llInAppProgress).setVisibility(View.GONE);
	}

	@Override
	public boolean isShowAddBtn()
	{
		// The base onResume reads this and hides the activity's shared add button while this
		// fragment is showing.
		return false;
	}

	@Override
	protected boolean isVisibleEmptyView()
	{
		// The base updateMenu reads this and shows the pbInAppUI view in the custom action bar.
		return true;
	}

	@Override
	public void dataWasUpdated(final RefreshObject refreshObject, Object... object)
	{
		mActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// The was-login flag lives on the activity, so it survives this fragment being
				// recreated. The first user-info event calls loginInfo, and every later one calls
				// getUserInfo.
				if (RqTypeEnum.RQ_GET_USER_INFO == refreshObject.rqType)
				{
					if (!mActivity.isWasLoginRq())
					{
						mActivity.setWasLoginRq(true);
						ServerHelper.loginInfo(mActivity);
					}
					else
					{
						ServerHelper.getUserInfo(mActivity);
					}
					refreshFields();
				}
				else if (RqTypeEnum.RQ_SERV_LOGIN_END == refreshObject.rqType)
				{
					// When a server login ends, the user's data is fetched, continuing the chain
					// started by the first user-info event.
					ServerHelper.getUserInfo(mActivity);
					refreshFields();
				}
				else if (RqTypeEnum.RQ_SERV_GET_USER_STATS_SUCCESS == refreshObject.rqType)
				{
					refreshFields();
				}
				else if (RqTypeEnum.RQ_SERV_GET_USER_STATS_ERROR == refreshObject.rqType)
				{
					// On error only a dialog is shown; the fields are not refreshed, so the coin
					// text stays as it was.
					Utils.showInfoDialog(R.string.error_get_data_vk, mActivity);
				}

			}
		});
	}

	@Override
	public void onDestroy()
	{
		// Stops further update callbacks from reaching this fragment once it is destroyed.
		UpdaterData.getInstance().removeUpdateVkDataInteface(this);
		super.onDestroy();
	}

}
