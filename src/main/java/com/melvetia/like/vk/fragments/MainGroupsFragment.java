/*
 * Supplies the group version of the shared item screen: the layout, the add button text, the add
 * screen, the adapter and the preference keys the base class asks for. It fetches groups through
 * ServerHelperNew. Its update handler adds group-specific request results on top of the base
 * handler. Its list refresh marks each stored group whose id appears in the signed-in user's
 * subscribed ids, then hands the list to the adapter.
 */
package com.melvetia.like.vk.fragments;

import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.adapters.GroupsForSubAdapter;
import com.melvetia.like.vk.adapters.ItemsAdapter;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.server.ServerHelperNew;

import android.widget.Toast;

import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.loader.RqTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class MainGroupsFragment extends MainItemsFragment {


    public static MyFragment newInstance() {
        return new MainGroupsFragment();
    }

    @Override
    protected int getFragmentId() {
        return R.layout.fragment_main_groups;
    }

    @Override
    protected int getAddBtnTextId() {
        return R.string.add_groups;
    }

    @Override
    protected MyFragment getAddFragment() {
        return new AddGroupFragment();
    }

    @Override
    protected void requestItems() {
        ServerHelperNew.getGroups(mActivity);
    }

    @Override
    protected ItemsAdapter createItemsAdapter() {
        return new GroupsForSubAdapter(mActivity);
    }

    @Override
    protected String getHelp1WasShownKey() {
        return SharedPrefUtils.HELP1_WAS_SHOWN;
    }

    @Override
    protected String getHideExecutedItemsKey() {
        return SharedPrefUtils.HIDE_SUBSCRIBED_GROUPS;
    }

    @Override
    public void dataWasUpdated(final RefreshObject object, final Object... objects) {
        // The base handler runs first and drives the user info, login and stats chain. It and this
        // handler each post their own runnable, so both of them see every event.
        super.dataWasUpdated(object, objects);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RqTypeEnum.RQ_GET_VK_GROUPS_BY_SERVER_IDS == object.rqType) {
                    // For this event the first extra argument is the page offset: 0 replaces the
                    // adapter contents, and any other value appends to them.
                    updateItemsIfExist((Integer) objects[0]);
                } else if (RqTypeEnum.RQ_SERV_EXE_ITEM_SUCCESS == object.rqType) {
                    String id = object.itemId;
                    // Grows the subscribed ids by one element. For example, ["5", "9"] plus item
                    // "12" becomes ["5", "9", "12"], so the refresh below can mark group 12 as
                    // subscribed.
                    String[] subscribed = mActivity.getUserSigned().getGroupsSubscribed();
                    String[] res = new String[subscribed.length + 1];
                    System.arraycopy(subscribed, 0, res, 0, subscribed.length);
                    res[res.length - 1] = id;
                    mActivity.getUserSigned().setGroupsSubscribed(res);
                    updateItemsIfExist(0);
                } else if (RqTypeEnum.RQ_SERV_EXE_ITEM_ERROR == object.rqType) {
                    Toast.makeText(mActivity, R.string.error_rq_server, Toast.LENGTH_LONG).show();
                } else if (RqTypeEnum.RQ_VK_EXE_ITEM_ERR == object.rqType) {
                    Toast.makeText(mActivity, R.string.exe_item_vk_error, Toast.LENGTH_LONG).show();
                } else if (RqTypeEnum.RQ_SUB_TO_GROUP_ERR_VK_LIMIT == object.rqType) {
                    Utils.showInfoDialog(R.string.vk_api_limit_for_day, mActivity);
                }
            }
        });
    }

    @Override
    protected boolean updateItemsIfExist(Integer offset) {
        boolean isContains = true;
        if (DataStorage.getInstance().getGroupsFromServer() == null ||
                DataStorage.getInstance().getGroupsFromServer().size() == 0 ||
                mActivity.getUserSigned() == null) {
            updateItems(new ArrayList<VkGroup>(0), 0);
            isContains = false;
        } else {
            // addAll copies references, so the flag set below changes the same VkGroup objects
            // that DataStorage holds, not copies of them.
            List<VkGroup> alOwn = new ArrayList<VkGroup>();
            alOwn.addAll(DataStorage.getInstance().getGroupsFromServer());
            String[] ids = mActivity.getUserSigned().getGroupsSubscribed();
            if (ids != null && ids.length > 0) {
                // Nested scan of groups against ids: each group is compared with the subscribed
                // ids and stops at the first match. A group with no match keeps whatever flag it
                // already had.
                for (int i = 0; i < alOwn.size(); i++) {
                    VkGroup gr = alOwn.get(i);
                    for (int j = 0; j < ids.length; j++) {
                        if (Integer.valueOf(ids[j]) == gr.id) {
                            gr.isWasSubscribedByThisUser = true;
                            break;
                        }
                    }
                }
            }
            updateItems(alOwn, offset);
        }
        return isContains;
    }


    @Override
    public String getTitle() {
        return "Подписчики групп";
    }
}
