/*
 * Lets the user find a VK group, by free-text search or a pasted vk.com link, and then either add
 * it to the exchange list or pay to raise it. The list first shows the groups this user has
 * already added or upped, and each search replaces it. The fragment registers with UpdaterData,
 * and every asynchronous result comes back through dataWasUpdated. That method runs on the UI
 * thread and acts on the request type: it merges group lists into mGroups, or it reports a server
 * outcome and leaves the screen. The search widgets live in the action bar, so updateMenu must
 * bind them before they are used.
 */
package com.melvetia.like.vk.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetia.like.vk.Product;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.UpdateDataInteface;
import com.melvetia.like.vk.UpdaterData;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.adapters.AddGroupAdapter;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.loader.VkDataHelper;
import com.melvetia.like.vk.server.NoUserIdException;
import com.melvetia.like.vk.server.ServerHelperNew;

import java.util.ArrayList;
import java.util.List;

public class AddGroupFragment extends MyFragment implements OnClickListener, UpdateDataInteface {

    private View searchView;
    private View progressView;
    private EditText searchText;
    private View help3;
    private ListView listGroups;
    /**
     * Tracks the row the user selected, with -1 meaning none; the fill and up buttons act only on
     * that row.
     */
    AddGroupAdapter addGroupAdapter;
    /**
     * Accumulated raw results for the current list. Search responses append to it and single-id
     * lookups go in at the front; the adapter only ever receives copies.
     */
    List mGroups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View view = inflater.inflate(R.layout.fragment_add_group, null);
        invalidateOptionsMenu();
        view.findViewById(R.id.btnFillMe).setOnClickListener(this);
        view.findViewById(R.id.btnUpMe).setOnClickListener(this);
        // searchView and searchText are assigned only in updateMenu, so they must already be bound
        // when this line and the editor listener below run.
        searchView.setOnClickListener(this);
        // The VIP price is read once here and passed to the adapter, so a later price change is
        // not seen until the view is recreated.
        String priceVip = getPrice("like_vk_add_vip_group");
        listGroups = ((ListView)view.findViewById(R.id.listGroups));
        addGroupAdapter = new AddGroupAdapter(mActivity, priceVip);
        listGroups.setAdapter(addGroupAdapter);
        listGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row again clears the selection (-1), and tapping any other
                // row moves it there.
                if(position == addGroupAdapter.getSelectedPosition()){
                    addGroupAdapter.setSelectedPosition(-1);
                } else {
                    addGroupAdapter.setSelectedPosition(position);
                }
            }
        });
		
        // Registration is undone in onDestroy, so callbacks arrive for the fragment's whole
        // lifetime, not just while its view exists.
        UpdaterData.getInstance().addUpdateVkDataInteface(this);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickSearch();
                }
                // Returning false leaves the IME action to default handling after the search has
                // started.
                return false;
            }
        });
        // Integer.valueOf throws on a stored id that is not numeric. The catch shows an error and
        // leaves the screen after 500 ms, which lets the fragment finish attaching first.
        try{
            updateListByAddedOrUped();
        } catch (Exception e){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity,R.string.error_occurred,
                            Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                }
            }, 500);
        }

        help3 = view.findViewById(R.id.help3);
        // The help overlay shows only until it is dismissed once, because hideHelp3 stores the
        // flag.
        if(!SharedPrefUtils.getPreferenceBoolean(SharedPrefUtils.HELP3_WAS_SHOWN, mActivity)) {
            help3.setVisibility(View.VISIBLE);
        }
        help3.setOnClickListener(this);
        return view;
    }

    private void hideHelp3() {
        help3.setVisibility(View.GONE);
        SharedPrefUtils.savePreferenceBoolean(SharedPrefUtils.HELP3_WAS_SHOWN, true, mActivity);
    }

    /**
     * Copies each non-null group with makeCopy, so the adapter never shares objects with mGroups.
     * A null added by a by-id lookup is simply dropped from the display.
     */
    final void updateGroups(List groups){
        List newList = new ArrayList();
        List<VkGroup> gps = groups;
        for(VkGroup group : gps){
            if(group != null){
                newList.add(group.makeCopy());
            }
        }
        addGroupAdapter.setData(newList);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MainFragment", "onResume");
    }

    @Override
    public void onClick(View v) {
        // Starting a new search clears the selection, because the old row index would point into a
        // different list.
        if(R.id.search_start == v.getId()){
            clickSearch();
            addGroupAdapter.setSelectedPosition(-1);
        } else if(R.id.help3 == v.getId()){
            hideHelp3();
        } else if(R.id.menu_help == v.getId()){
            help3.setVisibility(View.VISIBLE);
        } else if(R.id.btnFillMe == v.getId()){
            // Both bounds are checked because a late result can shrink the list after a row was
            // picked.
            if(addGroupAdapter.getSelectedPosition() != -1 && addGroupAdapter.getSelectedPosition() < addGroupAdapter.getCount()){
                final VkGroup item = (VkGroup) addGroupAdapter.getItem(addGroupAdapter.getSelectedPosition());
                if(item.isClosed) {
                    Utils.showInfoDialog(R.string.closed_ctrl, mActivity);
                } else if(item.isPrivate) {
                    Utils.showInfoDialog(R.string.private_ctrl, mActivity);
                } else {
                    // Upping costs 10 points and adding costs 1, as the two checks below require.
                    // Which one is offered depends on whether this user already added the group.
                    Utils.showQuestionDialog(item.isWasAddedToListByThisUser ? R.string.up_me_free_question : R.string.fill_me_free_question, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // one account id is exempt from the points check
                            if (item.isWasAddedToListByThisUser) {
                                if (mActivity.getUserSigned().getPoints() < 10 && mActivity.getUserSigned().getId() != 183980681) {
                                    Utils.showInfoDialog(R.string.no_points, mActivity);
                                } else {
                                    try {
                                        ServerHelperNew.upGroup(item, mActivity);
                                    } catch (NoUserIdException e) {
                                        Utils.showInfoDialog(e.getMessage(), mActivity);
                                    }
                                }
                            } else {
                                if (mActivity.getUserSigned().getPoints() < 1 && mActivity.getUserSigned().getId() != 183980681) {
                                    Utils.showInfoDialog(R.string.no_points, mActivity);
                                } else {
                                    try {
                                        ServerHelperNew.addGroup(item, mActivity);
                                    } catch (NoUserIdException e) {
                                        Utils.showInfoDialog(e.getMessage(), mActivity);
                                    }
                                }
                            }
                        }
                    }, mActivity);
                }
            } else  {
                Toast.makeText(mActivity,R.string.choose_public,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(R.id.btnUpMe == v.getId()){
            if(addGroupAdapter.getSelectedPosition() != -1 && addGroupAdapter.getSelectedPosition() < addGroupAdapter.getCount()){
                final VkGroup item = (VkGroup) addGroupAdapter.getItem(addGroupAdapter.getSelectedPosition());
                if(item.isClosed) {
                    Utils.showInfoDialog(R.string.closed_ctrl, mActivity);
                } else if(item.isPrivate) {
                    Utils.showInfoDialog(R.string.private_ctrl, mActivity);
                } else {
                    // Posting to the Handler defers the purchase until after the click dispatch
                    // finishes.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Stores the group id as the paid item in progress; the VIP success
                            // branch in dataWasUpdated clears it together with the finished id.
                            SharedPrefUtils.savePreferenceString("LastStartedPaidItemId", String.valueOf(item.id), mActivity);
                            MyAsyncTask myAsyncTask = new MyAsyncTask();
                            myAsyncTask.execute(new Integer[]{item.id});
                        }
                    });
                }
            } else  {
                Toast.makeText(mActivity,R.string.choose_public,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds up to 250 unique ids, newest first, with upped groups ahead of registered ones. For
     * example, upped ["5","7"] and registered ["7","9"] give [7,5,9].
     */
    private void updateListByAddedOrUped(){
        List<Integer> ids = new ArrayList<>();
        String[] strsRegistrated = mActivity.getUserSigned().getGroupRegistered();
        String[] strsUpped = mActivity.getUserSigned().getGroupUpped();
        for(int i = strsUpped.length-1; i >= 0; --i) {
            Integer id = Integer.valueOf(strsUpped[i]);
            // The size check stops growth at 250, matching the limit of the batch request below;
            // later ids are ignored.
            if (ids.size() < 250 && !integersIsContains(ids, id)) {
                ids.add(id);
            }
        }
        for(int i = strsRegistrated.length-1; i >= 0; --i) {
            Integer id = Integer.valueOf(strsRegistrated[i]);
            if (ids.size() < 250 && !integersIsContains(ids, id)) {
                ids.add(id);
            }
        }
        // With no history no request is made, and the spinner stays off.
        if(ids.size() > 0){
            setRefreshing(true);
            mGroups.clear();
            VkDataHelper.getInstance(mActivity).getVkGroupsByIdsMax250AddedOrUped(ids, 0);
        }
    }

    /**
     * Linear scan comparing int values, so ids are compared by number and not by Integer identity.
     */
    private boolean integersIsContains(List ids, int id) {
        boolean isContains = false;
        for(int i = 0; i< ids.size(); ++i){
            if(((Integer)ids.get(i)).intValue() == id){
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * Issues two requests at once: a text search and a lookup of a single group id taken from the
     * input. Their results merge in mGroups as they arrive.
     */
    final void clickSearch(){
        Utils.hideKeyboard(searchText);
        String s = searchText.getText().toString().trim();
        // Whitespace-only input counts as empty and only shows a hint.
        if(s.length() == 0){
            Toast.makeText(mActivity,R.string.free_text_no_search,
                    Toast.LENGTH_SHORT).show();
        } else {
            setRefreshing(true);
            // The adapter is cleared at once, so old rows disappear while the new requests run.
            mGroups.clear();
            updateGroups(mGroups);
            VkDataHelper.getInstance(mActivity).getVkGroups(s);
            int index = s.lastIndexOf("vk.com/public");
            if(index > -1){
                VkDataHelper.getInstance(mActivity).getVkGroupById(s.substring(index + "vk.com/public".length()));
            } else {
                index = s.lastIndexOf("vk.com/club");
                if(index > -1){
                    VkDataHelper.getInstance(mActivity).getVkGroupById(s.substring(index + "vk.com/club".length()));
                } else {
                    index = s.lastIndexOf("vk.com/");
                    if(index > -1){
                        VkDataHelper.getInstance(mActivity).getVkGroupById(s.substring(index + "vk.com/".length()));
                    } else {
                        VkDataHelper.getInstance(mActivity).getVkGroupById(s);
                    }
                }
            }
        }
    }

    /**
     * Called from whatever thread finished the request; all UI work is moved to the main thread.
     */
    @Override
    public void dataWasUpdated(final RefreshObject refreshObject, final Object... objects) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(RqTypeEnum.RQ_GET_VK_GROUPS_FOR_SEARCH == refreshObject.rqType
                        || RqTypeEnum.RQ_GET_VK_GROUPS_FOR_SEARCH_BY_IDS  == refreshObject.rqType){
                    // Only list responses turn the spinner off, so a by-id response that arrives
                    // alone leaves it running until a list response comes in.
                    List newGroups = (List) objects[0];
                    mGroups.addAll(newGroups);
                    updateGroups(mGroups);
                    setRefreshing(false);
                } else if(RqTypeEnum.RQ_GET_VK_GROUP_BY_ID == refreshObject.rqType){
                    VkGroup newGroup = (VkGroup) objects[0];
                    // The exact-id match goes to the top, ahead of the text search results.
                    mGroups.add(0, newGroup);
                    updateGroups(mGroups);
                } else if(RqTypeEnum.RQ_SERV_ADD_ITEM_SUCCESS == refreshObject.rqType) {
                    Toast.makeText(mActivity,R.string.adding_finished_successfully,
                            Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else if(RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_SUCCESS == refreshObject.rqType) {
                    Toast.makeText(mActivity,R.string.up_finished_successfully,
                            Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                    // Clearing both keys marks the paid up as settled, so the stored id from the
                    // up-me button no longer counts as pending.
                    SharedPrefUtils.savePreferenceString("LastStartedPaidItemId",null, mActivity);
                    SharedPrefUtils.savePreferenceString("LastFinishedPaidItemId",null, mActivity);
                } else if(RqTypeEnum.RQ_SERV_UP_ITEM_SUCCESS == refreshObject.rqType) {
                    Toast.makeText(mActivity,R.string.up_finished_successfully,
                            Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else if(RqTypeEnum.RQ_SERV_ADD_ITEM_ERROR == refreshObject.rqType) {
                    Toast.makeText(mActivity,R.string.error_happened_during_adding,
                            Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else if(RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_ERROR == refreshObject.rqType) {
                    Toast.makeText(mActivity,R.string.error_happened_during_adding,
                            Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else if(RqTypeEnum.RQ_SERV_UP_ITEM_ERROR == refreshObject.rqType) {
                    Toast.makeText(mActivity,R.string.error_happened_during_adding,
                            Toast.LENGTH_LONG).show();
                    mActivity.onBackPressed();
                } else if(RqTypeEnum.RQ_SERV_ADD_ITEM_ALREADY_REGISTRED == refreshObject.rqType) {
                    // The server reports the group as already listed; the user is offered an up
                    // instead, under the same 10-point rule as the up path above.
                    final VkGroup group = (VkGroup) objects[0];
                    Utils.showQuestionDialog(R.string.already_added_up_question, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActivity.getUserSigned().getPoints() < 10 && mActivity.getUserSigned().getId() != 183980681) {
                                Utils.showInfoDialog(R.string.no_points, mActivity);
                            } else {
                                try {
                                    ServerHelperNew.upGroup(group, mActivity);
                                } catch (NoUserIdException e) {
                                    Utils.showInfoDialog(e.getMessage(), mActivity);
                                }
                            }
                        }
                    }, mActivity);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super keeps UpdaterData from holding or calling back into a
        // destroyed fragment.
        UpdaterData.getInstance().removeUpdateVkDataInteface(this);
        super.onDestroy();
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        super.setRefreshing(isRefreshing);
        if(isRefreshing) {
            searchView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only when the help overlay was showing; that back press then just hides it and
     * marks it seen. forceFinish is not consulted.
     */
    public boolean onBackPressed(boolean forceFinish) {
        boolean wasBack = false;
        if(help3.getVisibility() == View.VISIBLE){
            hideHelp3();
            wasBack = true;
        }
        return wasBack;
    }

    @Override
    public void updateMenu(Menu menu,  ActionBar bar, View abLayout) {
        super.updateMenu(menu, bar, abLayout);

        // Binds the search widgets from the action bar layout; onCreateView and the listeners
        // depend on these fields.
        View searchMenu = abLayout.findViewById(R.id.menu_search);
        searchMenu.setVisibility(View.VISIBLE);
        searchView = searchMenu.findViewById(R.id.search_start);
        searchText = (EditText)searchMenu.findViewById(R.id.search_text);
        progressView = searchMenu.findViewById(R.id.search_progress);
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    public boolean isShowAddBtn() {
        return false;
    }

    /**
     * Starts the in-app purchase for the up option on a background thread, with the activity's
     * spinner shown for its duration.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mActivity.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... id) {
            // Without an available product nothing is bought, and the task only toggles the
            // spinner.
            Product product = mActivity.getAvailableInAppProduct("like_vk_add_vip_group");
            if(product != null){
                mActivity.consumePurchases();
                try {
                    // Waits 1.5 s after consumePurchases so that it can settle before the new
                    // purchase starts; an interrupt just skips the rest of the wait.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The group id from execute is passed with request code 1001 so the purchase can
                // be tied back to this group.
                mActivity.buySku(product.sku, id[0], 1001);
            }
            // The result is always 0, and onPostExecute uses it only to finish the spinner.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer position) {
            mActivity.setRefreshing(false);
            super.onPostExecute(position);
        }
    }
}
