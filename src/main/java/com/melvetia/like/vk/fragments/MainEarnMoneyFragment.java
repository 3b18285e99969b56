/*
 * Shows the earn-coins list, read entirely from DataStorage rather than from a server item
 * request. onResume asks DataStorage to refresh its earn-money objects and redraws at once from
 * what it already holds. When a user-stats request ends, dataWasUpdated stops the refresh
 * indicator and redraws again at the top. The add button is hidden, and the fragment cannot be
 * hidden.
 */
package com.melvetia.like.vk.fragments;

import android.os.Bundle;
import android.view.View;

import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.adapters.EarnMoneyAdapter;
import com.melvetia.like.vk.adapters.ItemsAdapter;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class MainEarnMoneyFragment extends MainItemsFragment {

	public static MyFragment newInstance() {
		return new MainEarnMoneyFragment();
	}

	@Override
	protected int getFragmentId() {
		return R.layout.fragment_main_money;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getTitle() {
		return "Заработать монеты";
	}

	@Override
	public boolean isShowAddBtn() {
		return false;
	}

	@Override
	protected int getAddBtnTextId() {
		return R.string.add_post;
	}

	@Override
	public boolean isCanHide() {
		return false;
	}

	@Override
	protected MyFragment getAddFragment() {
		return new MenuFragment();
	}

	@Override
	protected void requestItems() {
	}

	@Override
	protected ItemsAdapter createItemsAdapter() {
		return new EarnMoneyAdapter(mActivity);
	}

	@Override
	protected String getHelp1WasShownKey() {
		return SharedPrefUtils.HELP1_WAS_SHOWN;
	}

	@Override
	protected String getHideExecutedItemsKey() {
		return null;
	}

	@Override
	public void dataWasUpdated(final RefreshObject object, Object... data) {
		// The base class handles the update first; this class reacts only to the end of the
		// user-stats request.
		super.dataWasUpdated(object, data);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (RqTypeEnum.RQ_SERV_GET_USER_STATS_END == object.rqType) {
					mActivity.setRefreshing(false);
					updateItemsIfExist(0);
				}
			}
		});
	}

	@Override
	protected boolean updateItemsIfExist(Integer scrollPosition) {
		// Copies the stored objects into a new list before passing them on. Null or empty storage,
		// or no signed-in user, shows an empty list at position 0 and returns false.
		boolean updated = false;
		if (DataStorage.getInstance().getEarnMoneyObjects() != null
				&& DataStorage.getInstance().getEarnMoneyObjects().size() != 0
				&& mActivity.getUserSigned() != null) {
			List earnMoneyObjects = new ArrayList();
			earnMoneyObjects.addAll(DataStorage.getInstance().getEarnMoneyObjects());
			updateItems(earnMoneyObjects, scrollPosition);
			updated = true;
		} else {
			updateItems(new ArrayList(0), 0);
		}
		return updated;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The refresh is requested first, and the list is then drawn at once from the current
		// storage contents.
		DataStorage.getInstance().updateEarnMoneyObjects(mActivity);
		updateItemsIfExist(0);
	}

}
