package com.melvetia.like.vk.server;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.UpdaterData;
import com.melvetia.like.vk.content.VkUser;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;
import com.melvetia.vk.Response;
import com.melvetia.vk.messages.ComplexRq;
import com.melvetia.vk.messages.ComplexRs;
import com.melvetia.vk.messages.GetUserStatSubRq;
import com.melvetia.vk.messages.GetUserStatSubRs;
import com.melvetia.vk.messages.GetUserStatsRq;
import com.melvetia.vk.messages.GetUserStatsRs;
import com.melvetia.vk.messages.LoginRq;
import com.melvetia.vk.messages.LoginRs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import game.marshaler.json.v2.JsonEasyMarshaler;

/**
 * Exchange-server calls for the signed-in user (login, stats), and the transport that
 * ServerHelperNew shares: {@link Call}.
 */
public class ServerHelper {
    private static final String TAG = "ServerHelper";
    private static final String MESSAGES_PACKAGE = "com.melvetia.vk.messages";
    private static final int TIMEOUT_MS = 5000;

    /**
     * LoginRq; success marks DataStorage as connected. Nothing is sent while nobody is signed in.
     */
    public static void loginInfo(LikeVKActivity activity) {
        VkUser user = activity.getUserSigned();
        if (user == null) {
            return;
        }
        LoginRq rq = new LoginRq();
        rq.setVkID(user.getId());
        new Call(activity, rq, null, RqTypeEnum.RQ_SERV_LOGIN_START, null, null) {
            @Override
            RqTypeEnum onAnswer(Response rs) {
                if (!(rs instanceof LoginRs)) {
                    return null;
                }
                DataStorage.getInstance().setConnectedToServer(true);
                return RqTypeEnum.RQ_SERV_LOGIN_SUCCESS;
            }
        }.start();
    }

    /**
     * Stats of the four item types in one ComplexRq; the answer sets the twelve arrays of the
     * signed user (empty, never null), the bonus and infoReceived. Nothing is sent while nobody is
     * signed in.
     */
    public static void getUserInfo(LikeVKActivity activity) {
        final VkUser user = activity.getUserSigned();
        if (user == null) {
            return;
        }
        GetUserStatsRq stats = new GetUserStatsRq();
        stats.setVkID(user.getId());
        ComplexRq rq = new ComplexRq();
        rq.setRequests(new Request[]{stats, statSub(user, ItemType.VK_LIKE), statSub(user, ItemType.VK_FRIEND)});
        new Call(activity, rq, null, RqTypeEnum.RQ_SERV_GET_USER_STATS_START, null, null) {
            @Override
            RqTypeEnum onAnswer(Response rs) {
                Response[] rss = ((ComplexRs) rs).getResponses();
                GetUserStatsRs st = (GetUserStatsRs) rss[0];
                GetUserStatSubRs likes = (GetUserStatSubRs) rss[1];
                GetUserStatSubRs friends = (GetUserStatSubRs) rss[2];
                user.setGroupsSubscribed(strings(st.getGroupsSubscribed()));
                user.setGroupUpped(strings(st.getGroupUpped()));
                user.setGroupRegistered(strings(st.getGroupRegistered()));
                user.setRepostsReposted(strings(st.getPostReposted()));
                user.setRepostsUpped(strings(st.getPostUpped()));
                user.setRepostsRegistered(strings(st.getPostRegistered()));
                user.setLikesReposted(strings(likes.getItemsSubscribed()));
                user.setLikesUpped(strings(likes.getItemUpped()));
                user.setLikesRegistered(strings(likes.getItemRegistered()));
                user.setUsersRequestedFriendship(strings(friends.getItemsSubscribed()));
                user.setUsersUppedForFriendship(strings(friends.getItemUpped()));
                user.setUsersRegisterForFriendship(strings(friends.getItemRegistered()));
                user.setBonus(st.getBonus());
                user.setInfoReceived(true);
                return RqTypeEnum.RQ_SERV_GET_USER_STATS_SUCCESS;
            }
        }.start();
    }

    private static GetUserStatSubRq statSub(VkUser user, ItemType type) {
        GetUserStatSubRq rq = new GetUserStatSubRq();
        rq.setUserId(String.valueOf(user.getId()));
        rq.setItemType(type);
        return rq;
    }

    /** The elements as strings; null gives an empty array. */
    static String[] strings(Object[] values) {
        String[] res = new String[values == null ? 0 : values.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = String.valueOf(values[i]);
        }
        return res;
    }

    /**
     * One exchange with the server. start() fires the group's START (e.g. RQ_SERV_ADD_ITEM_START),
     * then the request is sent off the UI thread; on the UI thread the event that onAnswer returns
     * is fired, or the group's _ERROR when there is no answer, a bad one (onAnswer returns null or
     * throws), and then the group's _END. Every event has the item type (or ALL), the item id and,
     * as objects[0], the item when one is given.
     */
    abstract static class Call extends AsyncTask<Void, Void, Response> {
        private final String url;
        private final Request rq;
        private final ItemType type;
        private final RqTypeEnum start;
        private final String itemId;
        private final Object item;

        Call(LikeVKActivity activity, Request rq, ItemType type, RqTypeEnum start, String itemId, Object item) {
            this.url = activity.getString(R.string.server_url);
            this.rq = rq;
            this.type = type;
            this.start = start;
            this.itemId = itemId;
            this.item = item;
        }

        /** Reads the answer on the UI thread; returns the event to fire, or null for _ERROR. */
        abstract RqTypeEnum onAnswer(Response rs);

        /** Callable from any thread: START and the sending begin on the UI thread. */
        final void start() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fire(start);
                    execute();
                }
            });
        }

        @Override
        protected Response doInBackground(Void... none) {
            try {
                return exchange(url, rq);
            } catch (Exception e) {
                Log.e(TAG, "request " + rq.getClass().getSimpleName() + " failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response rs) {
            RqTypeEnum result = null;
            try {
                result = rs == null ? null : onAnswer(rs);
            } catch (RuntimeException e) {
                Log.e(TAG, "bad answer " + rs.getClass().getSimpleName(), e);
            }
            fire(result != null ? result : sibling("_ERROR"));
            fire(sibling("_END"));
        }

        private RqTypeEnum sibling(String suffix) {
            return RqTypeEnum.valueOf(start.name().replace("_START", suffix));
        }

        private void fire(RqTypeEnum event) {
            RefreshObject ro = type == null ? new RefreshObject(event) : new RefreshObject(type, event);
            ro.setItemId(itemId);
            UpdaterData.getInstance().refreshDataInActivities(ro, item == null ? new Object[0] : new Object[]{item});
        }
    }

    /** POSTs rq as JsonEasyMarshaler bytes and returns the unmarshaled answer. */
    static Response exchange(String url, Request rq) throws Exception {
        JsonEasyMarshaler marshaler = new JsonEasyMarshaler();
        marshaler.setPackageName(MESSAGES_PACKAGE);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(marshaler.serialize(rq));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return (Response) marshaler.deserialize(body.toByteArray());
        } finally {
            conn.disconnect();
        }
    }
}
