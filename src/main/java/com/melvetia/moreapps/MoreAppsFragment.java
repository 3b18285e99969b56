/*
 * Shows the other-apps list for one host app. getInstance stores that app's id in the fragment's
 * arguments, onAttach keeps the activity, and onCreateView reads the id back and hands it with the
 * activity to a MoreAppsAdapter. The int constants are the app ids shared with the adapter;
 * APP_ID_DEF matches no listed app.
 */
package com.melvetia.moreapps;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class MoreAppsFragment extends Fragment {

    public static final String KEY_CURRENT_APP_ID = "KEY_CURRENT_APP_ID";

    public static final int APP_ID_DEF = 0;
    public static final int APP_ID_CHEAT_VK = 1;
    public static final int APP_ID_FINANCE_PM = 2;
    public static final int APP_ID_CARPE_DIEM = 3;
    public static final int APP_ID_MAGIC_BUBBLES = 4;
    public static final int APP_ID_TRUE_FALSE = 5;
    public static final int APP_ID_BEE_VS_BUGS = 6;
    public static final int APP_ID_TOUCH_IT = 7;
    public static final int APP_ID_GIFT_CARD = 8;
    public static final int APP_ID_SOUND_MEMORY = 9;
    public static final int APP_ID_4SOUND = 10;

    public int mCurrentAppId = APP_ID_DEF;
    public Activity mActivity = null;

    /**
     * The id goes into the arguments bundle, which the fragment framework keeps and restores with
     * the fragment when it is recreated.
     */
    public static MoreAppsFragment getInstance(int appId) {
        MoreAppsFragment moreAppsFragment = new MoreAppsFragment();
        moreAppsFragment.setArguments(new Bundle());
        moreAppsFragment.getArguments().putInt(KEY_CURRENT_APP_ID, appId);
        return moreAppsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onCreateView, which runs after onAttach, can give the adapter an activity
        // context for starting the store intents.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_apps, null);

        // Falls back to APP_ID_DEF when the key is absent, which leaves every app in the list.
        mCurrentAppId = getArguments().getInt(KEY_CURRENT_APP_ID, APP_ID_DEF);

        ListView listItems = (ListView) view.findViewById(R.id.list_items);
        listItems.setAdapter(new MoreAppsAdapter(mActivity, mCurrentAppId));
        return view;
    }
}
