/*
 * Supplies the repost version of the shared item screen: the layout, the add button text, the add
 * screen, the adapter and the preference keys. It fetches posts through ServerHelperNew.getPosts.
 * Its handler adds item-level results on top of the base handler and rebuilds the list from the
 * post ids kept in DataStorage.
 */
package com.melvetia.like.vk.fragments;

import android.widget.Toast;

import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.adapters.ItemsAdapter;
import com.melvetia.like.vk.adapters.PostsForRepostAdapter;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.server.ServerHelperNew;

import java.util.ArrayList;
import java.util.List;

public class MainPostsFragment extends MainItemsFragment {

    public static MyFragment newInstance() {
        return new MainPostsFragment();
    }

    @Override
    protected int getFragmentId() {
        return R.layout.fragment_main_posts;
    }

    @Override
    protected int getAddBtnTextId() {
        return R.string.add_reposts;
    }

    @Override
    protected MyFragment getAddFragment() {
        return new AddRepostFragment();
    }

    @Override
    protected void requestItems() {
        ServerHelperNew.getPosts(mActivity);
    }

    @Override
    protected ItemsAdapter createItemsAdapter() {
        return new PostsForRepostAdapter(mActivity);
    }

    @Override
    public String getTitle() {
        return "Репосты";
    }

    @Override
    protected String getHelp1WasShownKey() {
        return SharedPrefUtils.HELP1_WAS_SHOWN;
    }

    @Override
    protected String getHideExecutedItemsKey() {
        return SharedPrefUtils.HIDE_REPOSTED_POSTS;
    }

    @Override
    public void dataWasUpdated(final RefreshObject object, final Object... objects) {
        // The base handler runs first and handles the user info, login and stats events; this
        // runnable is posted after the base one.
        super.dataWasUpdated(object, objects);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RqTypeEnum.RQ_SERV_GET_ITEMS_SUCCESS == object.rqType) {
                    // The override below ignores the offset, so null is allowed here.
                    updateItemsIfExist(null);
                } else if (RqTypeEnum.RQ_SERV_EXE_ITEM_SUCCESS == object.rqType) {
                    String id = object.itemId;
                    // Appends the executed item id to the user's reposted ids. For example, ["4",
                    // "8"] plus "15" gives ["4", "8", "15"].
                    String[] reposted = mActivity.getUserSigned().getRepostsReposted();
                    String[] res = new String[reposted.length + 1];
                    System.arraycopy(reposted, 0, res, 0, reposted.length);
                    res[res.length - 1] = id;
                    mActivity.getUserSigned().setRepostsReposted(res);
                    // Rebuilds the list after the user's reposted ids have grown, so the adapter
                    // is refreshed with the updated user record in place.
                    updateItemsIfExist(null);
                } else if (RqTypeEnum.RQ_SERV_EXE_ITEM_ERROR == object.rqType) {
                    Toast.makeText(mActivity, R.string.error_rq_server, Toast.LENGTH_LONG).show();
                } else if (RqTypeEnum.RQ_VK_EXE_ITEM_ERR == object.rqType) {
                    Toast.makeText(mActivity, R.string.exe_item_vk_error, Toast.LENGTH_LONG).show();
                } else if (RqTypeEnum.RQ_REPOST_POST_ERR_VK_OWNER == object.rqType) {
                    // A VK owner error gets its own message, separate from the general VK error
                    // handled above.
                    Toast.makeText(mActivity, R.string.need_add_repost_to_group, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Ignores the offset and always replaces the whole list, so a logout empties it too. Returns
     * false and shows an empty list when no post ids are stored or no user is signed in.
     */
    @Override
    protected boolean updateItemsIfExist(Integer offset) {
        boolean isContains = true;
        if (DataStorage.getInstance().getPostsIds() == null ||
                DataStorage.getInstance().getPostsIds().size() == 0 ||
                mActivity.getUserSigned() == null) {
            updateItems(new ArrayList(0));
            isContains = false;
        } else {
            // Builds a new list, so the adapter receives its own list object rather than the one
            // DataStorage holds.
            List alPosts = new ArrayList();
            alPosts.addAll(DataStorage.getInstance().getPostsIds());
            updateItems(alPosts);
        }
        return isContains;
    }
}
