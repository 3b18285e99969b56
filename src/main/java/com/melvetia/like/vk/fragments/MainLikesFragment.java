/*
 * Supplies the likes version of the shared item screen: the layout, the add button text, the add
 * screen, the adapter and the preference keys. It fetches items through ServerHelperNew.getLikes.
 * Its handler adds item-level results on top of the base handler and rebuilds the whole list from
 * the like ids held in DataStorage.
 */
package com.melvetia.like.vk.fragments;

import android.widget.Toast;

import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.adapters.ItemsAdapter;
import com.melvetia.like.vk.adapters.ItemsForLikeAdapter;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.server.ServerHelperNew;

import java.util.ArrayList;
import java.util.List;

public class MainLikesFragment extends MainItemsFragment {


    public static MyFragment newInstance() {
        return new MainLikesFragment();
    }

    @Override
    protected int getFragmentId() {
        return R.layout.fragment_main_likes;
    }

    @Override
    protected int getAddBtnTextId() {
        return R.string.add_likes;
    }

    @Override
    protected MyFragment getAddFragment() {
        return new AddLikeFragment();
    }

    @Override
    protected void requestItems() {
        ServerHelperNew.getLikes(mActivity);
    }

    @Override
    protected ItemsAdapter createItemsAdapter() {
        return new ItemsForLikeAdapter(mActivity);
    }

    @Override
    protected String getHelp1WasShownKey() {
        return SharedPrefUtils.HELP1_WAS_SHOWN;
    }

    @Override
    protected String getHideExecutedItemsKey() {
        return SharedPrefUtils.HIDE_LIKED_POSTS;
    }

    @Override
    public void dataWasUpdated(final RefreshObject object, final Object... objects) {
        // The base handler runs first and handles the user info, login and stats events.
        super.dataWasUpdated(object, objects);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RqTypeEnum.RQ_SERV_GET_ITEMS_SUCCESS == object.rqType) {
                    // The override below never reads its offset, so passing null is harmless here.
                    updateItemsIfExist(null);
                } else if (RqTypeEnum.RQ_SERV_EXE_ITEM_SUCCESS == object.rqType) {
                    String id = object.itemId;
                    // Appends the executed item id to the user's liked ids before the list is
                    // rebuilt. For example, ["3"] plus "7" gives ["3", "7"].
                    String[] liked = mActivity.getUserSigned().getLikesReposted();
                    String[] res = new String[liked.length + 1];
                    System.arraycopy(liked, 0, res, 0, liked.length);
                    res[res.length - 1] = id;
                    mActivity.getUserSigned().setLikesReposted(res);
                    updateItemsIfExist(0);
                } else if (RqTypeEnum.RQ_SERV_EXE_ITEM_ERROR == object.rqType) {
                    Toast.makeText(mActivity, R.string.error_rq_server, Toast.LENGTH_LONG).show();
                } else if (RqTypeEnum.RQ_VK_EXE_ITEM_ERR == object.rqType) {
                    Toast.makeText(mActivity, R.string.exe_item_vk_error, Toast.LENGTH_LONG).show();
                } else if (RqTypeEnum.RQ_LIKE_POST_ERR_VK_OWNER == object.rqType) {
                    Toast.makeText(mActivity, R.string.need_add_like_to_group, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected boolean updateItemsIfExist(Integer offset) {
        boolean isContains = true;
        if (DataStorage.getInstance().getLikesIds() == null ||
                DataStorage.getInstance().getLikesIds().size() == 0 ||
                mActivity.getUserSigned() == null) {
            updateItems(new ArrayList(0));
            isContains = false;
        } else {
            // Builds a new list, so the adapter receives its own list object rather than the one
            // DataStorage holds.
            List alLikes = new ArrayList();
            alLikes.addAll(DataStorage.getInstance().getLikesIds());
            updateItems(alLikes);
        }
        return isContains;
    }

    @Override
    public String getTitle() {
        return "Лайки";
    }

}
