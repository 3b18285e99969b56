/*
 * Base screen for a list of exchange items; the three subclasses plug into it through the
 * protected hook methods near the end. onCreateView builds the list with the subclass adapter and
 * registers the fragment with UpdaterData. updateMenu wires the refresh button, the hide-executed
 * toggle and the progress view in the action bar. Server results arrive in dataWasUpdated, which
 * chains the user info and login requests and, once user stats succeed, calls requestItems so the
 * subclass fetches its items. The hide-executed choice and the first help hint are kept in shared
 * preferences, under keys that each subclass supplies.
 */
package com.melvetia.like.vk.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.UpdateDataInteface;
import com.melvetia.like.vk.UpdaterData;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.adapters.ItemsAdapter;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.server.ServerHelper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.util.List;

public class MainItemsFragment extends MyFragment implements View.OnClickListener, UpdateDataInteface {

    private View btnAutorize;
    private ImageView btnExecutedVisibility;
    private View btnRefresh;
    private View progressView;
    private View helpType1;

    private ListView listItems;
    protected ItemsAdapter itemsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getFragmentId(), null);
        invalidateOptionsMenu();

        btnAutorize = v.findViewById(R.id.btn_autorize);
        // updateVisibleImage reads btnExecutedVisibility, which only updateMenu assigns, so the
        // menu must already be built when this runs.
        updateVisibleImage();

        listItems = (ListView) v.findViewById(R.id.list_items);
        itemsAdapter = createItemsAdapter();
        listItems.setAdapter(itemsAdapter);
        addFooterViewInList(listItems);

        btnAutorize.setOnClickListener(this);
        // This registration is undone in onDestroy, and also in onAddItemClick before the add
        // screen takes over.
        UpdaterData.getInstance().addUpdateVkDataInteface(this);

        helpType1 = v.findViewById(R.id.help_1);
        // The hint appears only for a logged-out user who has not yet dismissed it; hideHelp1
        // stores the dismissal so the hint stays hidden on later views.
        if (!VKSdk.isLoggedIn() && !SharedPrefUtils.getPreferenceBoolean(getHelp1WasShownKey(), mActivity)) {
            helpType1.setVisibility(View.VISIBLE);
        }
        helpType1.setOnClickListener(this);

        return v;
    }

    public void addFooterViewInList(ListView listView) {
        listView.addFooterView(LayoutInflater.from(mActivity).inflate(R.layout.item_list_footer, null));
    }

    protected void updateItems(List list) {
        updateItems(list, 0);
    }

    /**
     * An offset of 0 replaces the adapter data, and any other value appends to it. The Integer is
     * unboxed for the comparison, so a null offset throws NullPointerException.
     */
    protected void updateItems(List list, Integer offset) {
        if (offset == 0) {
            itemsAdapter.setData(list);
        } else {
            itemsAdapter.addData(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getSimpleName(), "onResume");
        // When logged in, the hide toggle is shown if allowed and the sign-in button is hidden.
        // When logged out, the toggle keeps its space but is invisible and the sign-in button
        // shows. In both cases, an isCanHide of false removes the toggle from layout.
        if (VKSdk.isLoggedIn()) {
            btnExecutedVisibility.setVisibility(isCanHide() ? View.VISIBLE : View.GONE);
            btnAutorize.setVisibility(View.GONE);
        } else {
            btnExecutedVisibility.setVisibility(isCanHide() ? View.INVISIBLE : View.GONE);
            btnAutorize.setVisibility(View.VISIBLE);
        }

        // User info is requested either when the flag set by onAddItemClick is pending, which also
        // clears the flag, or otherwise when a user is signed in. With neither, nothing is
        // requested.
        if (DataStorage.getInstance().isNeedUpdateUserInfoFromServer()) {
            DataStorage.getInstance().setNeedUpdateUserInfoFromServer(false);
            ServerHelper.getUserInfo(mActivity);
        } else if (mActivity.getUserSigned() != null) {
            ServerHelper.getUserInfo(mActivity);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the sign-in button, the help hint and the action bar buttons wired
        // in updateMenu; it tells them apart by view id.
        if (R.id.btn_autorize == v.getId()) {
            VKSdk.authorize(LikeVKActivity.sMyScope, true, true);
        } else if (R.id.menu_refresh == v.getId()) {
            ServerHelper.getUserInfo(mActivity);
        } else if (R.id.menu_logout == v.getId()) {
            VKSdk.logout();
            // Storage is cleared before updateItemsIfExist, so the subclass finds no stored items
            // and shows an empty list.
            DataStorage.getInstance().clear();
            updateItemsIfExist(0);
            VKAccessToken.removeTokenAtKey(mActivity, "token");
            btnExecutedVisibility.setVisibility(View.INVISIBLE);
            btnAutorize.setVisibility(View.VISIBLE);
        } else if (R.id.menu_hide_executed == v.getId()) {
            // Flips the stored flag, then reads it back to set the icon and the adapter. For
            // example, false becomes true, the icon switches to visible_off_icon and the adapter
            // receives true.
            SharedPrefUtils.savePreferenceBoolean(getHideExecutedItemsKey(), !SharedPrefUtils.getPreferenceBoolean(getHideExecutedItemsKey(), mActivity), mActivity);
            updateVisibleImage();
            itemsAdapter.setHideExecuted(SharedPrefUtils.getPreferenceBoolean(getHideExecutedItemsKey(), mActivity));
        } else if (R.id.help_1 == v.getId()) {
            hideHelp1();
        } else if (R.id.menu_help == v.getId()) {
            showHelp();
        }
    }

    private void hideHelp1() {
        helpType1.setVisibility(View.GONE);
        SharedPrefUtils.savePreferenceBoolean(getHelp1WasShownKey(), true, mActivity);
    }

    private void showHelp() {
        if (!VKSdk.isLoggedIn()) {
            helpType1.setVisibility(View.VISIBLE);
        }
    }

    private void updateVisibleImage() {
        btnExecutedVisibility.setImageResource(SharedPrefUtils.getPreferenceBoolean(getHideExecutedItemsKey(), mActivity) ?
                R.drawable.visible_off_icon : R.drawable.visible_on_icon);
    }


    @Override
    public void onDestroy() {
        UpdaterData.getInstance().removeUpdateVkDataInteface(this);
        super.onDestroy();
    }


    /**
     * установить признак обновления
     *
     * @param isRefreshing признак текущего состояния обновления
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        super.setRefreshing(isRefreshing);
        // While refreshing, the refresh button and the toggle are made invisible and the progress
        // view shows. Afterwards the toggle is visible only for a logged-in user. GONE is used in
        // both branches when isCanHide is false.
        if (isRefreshing) {
            btnRefresh.setVisibility(View.INVISIBLE);
            if (isCanHide()) {
                btnExecutedVisibility.setVisibility(View.INVISIBLE);
            } else {
                btnExecutedVisibility.setVisibility(View.GONE);
            }
            progressView.setVisibility(View.VISIBLE);
        } else {
            btnRefresh.setVisibility(View.VISIBLE);
            if (isCanHide()) {
                btnExecutedVisibility.setVisibility(VKSdk.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
            } else {
                btnExecutedVisibility.setVisibility(View.GONE);
            }
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean onBackPressed() {
        // Returns true only when the help hint was visible and has now been hidden, so the caller
        // can treat the back press as handled.
        boolean isHelp1Visible = (helpType1.getVisibility() == View.VISIBLE);
        if (isHelp1Visible) {
            hideHelp1();
        }
        return isHelp1Visible;
    }

    @Override
    public void dataWasUpdated(final RefreshObject object, final Object... objects) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first user info result, seen while isWasLoginRq is false, sets that flag and
                // sends the login request, so the login request goes out only once. Later user
                // info results request user info again.
                if (RqTypeEnum.RQ_GET_USER_INFO == object.rqType) {
                    if (!mActivity.isWasLoginRq()) {
                        mActivity.setWasLoginRq(true);
                        ServerHelper.loginInfo(mActivity);
                    } else {
                        ServerHelper.getUserInfo(mActivity);
                    }
                } else if (RqTypeEnum.RQ_SERV_LOGIN_END == object.rqType) {
                    ServerHelper.getUserInfo(mActivity);
                } else if (RqTypeEnum.RQ_SERV_GET_USER_STATS_SUCCESS == object.rqType) {
                    // A successful stats result is the point where the subclass loads its own
                    // items.
                    requestItems();
                } else if (RqTypeEnum.RQ_SERV_GET_USER_STATS_ERROR == object.rqType) {

                    Utils.showInfoDialog(R.string.error_with_get_user_stats, mActivity);
                }
            }
        });
    }

    private void onAddItemClick() {
        // Proceeds only with a signed-in user and a server connection. It then stops listening for
        // updates and sets the flag, so the next onResume of a main screen requests user info, and
        // finally swaps in the add screen.
        if (mActivity.getUserSigned() == null) {
            Toast.makeText(mActivity, R.string.need_sign_in, Toast.LENGTH_SHORT).show();
        } else if (!DataStorage.getInstance().isConnectedToServer()) {
            Utils.showInfoDialog(R.string.error_no_conn, mActivity);
        } else {
            if (mActivity.getUserSigned() != null) {
                UpdaterData.getInstance().removeUpdateVkDataInteface(this);
                DataStorage.getInstance().setNeedUpdateUserInfoFromServer(true);
                mActivity.replaceToFragment(getAddFragment());
            } else {
                Toast.makeText(mActivity, R.string.need_sign_in, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBtnAddClick() {
        onAddItemClick();
    }


    /**
     * @return идентификатор макета, используемого фрагментом
     */
    protected int getFragmentId() {
        return 0;
    }

    /**
     * переопределнные методы
     **/
    protected int getAddBtnTextId() {
        return 2131427345;
    }

    /**
     * These base hooks return null or do nothing; each subclass overrides them to supply its add
     * screen, item request and adapter.
     */
    protected MyFragment getAddFragment() {
        return null;
    }

    protected void requestItems() {
    }

    protected ItemsAdapter createItemsAdapter() {
        return null;
    }

    protected String getHelp1WasShownKey() {
        return "";
    }

    protected String getHideExecutedItemsKey() {
        return "";
    }

    protected boolean updateItemsIfExist(Integer offset) {
        return false;
    }

    /**
     * Returning true keeps the hide toggle in layout; an override returning false makes onResume
     * and setRefreshing set the toggle to GONE.
     */
    public boolean isCanHide() {
        return true;
    }

    @Override
    public void updateMenu(Menu menu, ActionBar actionBar, View actionBarView) {
        // Assigns btnRefresh, btnExecutedVisibility and progressView, and makes this fragment
        // their click listener. onResume, setRefreshing and updateVisibleImage read these fields.
        super.updateMenu(menu, actionBar, actionBarView);
        View subLayout = actionBarView.findViewById(R.id.layout_submenu);
        subLayout.setVisibility(View.VISIBLE);

        btnRefresh = subLayout.findViewById(R.id.menu_refresh);
        btnRefresh.setOnClickListener(this);

        btnExecutedVisibility = (ImageView) subLayout.findViewById(R.id.menu_hide_executed);
        btnExecutedVisibility.setOnClickListener(this);

        progressView = subLayout.findViewById(R.id.progress_view);
    }
}
