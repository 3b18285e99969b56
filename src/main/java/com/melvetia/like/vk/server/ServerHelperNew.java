/*
 * Builds exchange-server requests for the four item types and sends each one as a
 * ServerHelper.Call. The public methods map an item kind to a type, an id string and an event
 * item, then pass them to one of four builders: getItems for the lists, and execute, register and
 * up for actions on one item; addVipItem follows a purchase. Every action builder asks userId for
 * the signed-in user first, so with nobody signed in the call throws NoUserIdException before any
 * event fires. action turns an answer's class and status into the event the Call fires, and
 * getItems writes the received ids into the DataStorage singleton.
 */
package com.melvetia.like.vk.server;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.loader.VkDataHelper;
import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;
import com.melvetia.vk.Response;
import com.melvetia.vk.messages.GetItemsRq;
import com.melvetia.vk.messages.GetItemsRs;
import com.melvetia.vk.messages.ItemSubscribeRq;
import com.melvetia.vk.messages.ItemSubscribeRs;
import com.melvetia.vk.messages.ItemUpRq;
import com.melvetia.vk.messages.ItemUpRs;
import com.melvetia.vk.messages.RegisterItemRq;
import com.melvetia.vk.messages.RegisterItemRs;
import com.melvetia.vk.messages.VipItemRq;
import com.melvetia.vk.messages.VipItemRs;
import com.melvetia.vk.messages.domain.GoogleInAppCredentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exchange-server calls on items: the lists (GetItemsRq), executing (ItemSubscribeRq), adding
 * (RegisterItemRq), upping (ItemUpRq) and VIP (VipItemRq). Events: see ServerHelper.Call.
 */
public class ServerHelperNew {

    /**
     * Each list getter sends one GetItemsRq without needing a signed-in user; its answer replaces
     * that type's ids in DataStorage.
     */
    public static void getGroups(LikeVKActivity activity) {
        getItems(ItemType.VK_GROUP, activity);
    }

    public static void getPosts(LikeVKActivity activity) {
        getItems(ItemType.VK_POST, activity);
    }

    public static void getLikes(LikeVKActivity activity) {
        getItems(ItemType.VK_LIKE, activity);
    }

    public static void getUsersToFriends(LikeVKActivity activity) {
        getItems(ItemType.VK_FRIEND, activity);
    }

    /**
     * Groups are sent by their numeric id as a string and carry the VkGroup itself as the event's
     * item; posts and users carry their id string as both.
     */
    public static void subToGroup(VkGroup group, LikeVKActivity activity) throws NoUserIdException {
        execute(ItemType.VK_GROUP, String.valueOf(group.id), group, activity);
    }

    public static void repostPost(String postId, LikeVKActivity activity) throws NoUserIdException {
        execute(ItemType.VK_POST, postId, postId, activity);
    }

    public static void likePost(String postId, LikeVKActivity activity) throws NoUserIdException {
        execute(ItemType.VK_LIKE, postId, postId, activity);
    }

    public static void requestFriend(String userId, LikeVKActivity activity) throws NoUserIdException {
        execute(ItemType.VK_FRIEND, userId, userId, activity);
    }

    public static void addGroup(VkGroup group, LikeVKActivity activity) throws NoUserIdException {
        register(ItemType.VK_GROUP, String.valueOf(group.id), group, activity);
    }

    public static void addPost(String postId, LikeVKActivity activity) throws NoUserIdException {
        register(ItemType.VK_POST, postId, postId, activity);
    }

    public static void addLike(String postId, LikeVKActivity activity) throws NoUserIdException {
        register(ItemType.VK_LIKE, postId, postId, activity);
    }

    public static void addUserForFriendship(String userId, LikeVKActivity activity) throws NoUserIdException {
        register(ItemType.VK_FRIEND, userId, userId, activity);
    }

    public static void upGroup(VkGroup group, LikeVKActivity activity) throws NoUserIdException {
        up(ItemType.VK_GROUP, String.valueOf(group.id), group, activity);
    }

    public static void upRepost(String postId, LikeVKActivity activity) throws NoUserIdException {
        up(ItemType.VK_POST, postId, postId, activity);
    }

    public static void upLike(String postId, LikeVKActivity activity) throws NoUserIdException {
        up(ItemType.VK_LIKE, postId, postId, activity);
    }

    public static void upUserForFriendship(String userId, LikeVKActivity activity) throws NoUserIdException {
        up(ItemType.VK_FRIEND, userId, userId, activity);
    }

    /**
     * After a paid purchase: the item is made VIP (OK or ALREADY_REGISTRED: RQ_SERV_ADD_ITEM_VIP_SUCCESS).
     */
    public static void addVipItem(ItemType type, String itemId, GoogleInAppCredentials credentials,
                                  LikeVKActivity activity) throws NoUserIdException {
        VipItemRq rq = new VipItemRq();
        // userId runs first, so a missing user stops the call before START is fired.
        rq.setUserID(userId(activity));
        rq.setType(type);
        rq.setItemId(itemId);
        rq.setCredentials(credentials);
        rq.pkgname = activity.getPackageName();
        // The id is also passed as the event item, so listeners get the item id in objects[0].
        action(rq, type, RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_START, itemId, itemId, activity);
    }

    /**
     * Any ItemSubscribeRs answer counts as success, because action reads no status from it.
     */
    private static void execute(ItemType type, String id, Object item, LikeVKActivity activity) throws NoUserIdException {
        ItemSubscribeRq rq = new ItemSubscribeRq();
        rq.setUserID(userId(activity));
        rq.setType(type);
        rq.setItemId(id);
        action(rq, type, RqTypeEnum.RQ_SERV_EXE_ITEM_START, id, item, activity);
    }

    private static void register(ItemType type, String id, Object item, LikeVKActivity activity) throws NoUserIdException {
        RegisterItemRq rq = new RegisterItemRq();
        rq.setUserID(userId(activity));
        rq.setType(type);
        rq.setItemId(id);
        action(rq, type, RqTypeEnum.RQ_SERV_ADD_ITEM_START, id, item, activity);
    }

    private static void up(ItemType type, String id, Object item, LikeVKActivity activity) throws NoUserIdException {
        ItemUpRq rq = new ItemUpRq();
        rq.setUserID(userId(activity));
        rq.setType(type);
        rq.setItemId(id);
        action(rq, type, RqTypeEnum.RQ_SERV_UP_ITEM_START, id, item, activity);
    }

    /**
     * Example: a signed user with id 12345 gives "12345".
     */
    private static String userId(LikeVKActivity activity) throws NoUserIdException {
        if (activity.getUserSigned() == null) {
            throw new NoUserIdException();
        }
        return String.valueOf(activity.getUserSigned().getId());
    }

    /**
     * Sends an item action; its answer's status gives the event: OK is the group's SUCCESS, an
     * add's ALREADY_REGISTRED is RQ_SERV_ADD_ITEM_ALREADY_REGISTRED (a VIP's is SUCCESS), anything
     * else (NO_COINS, INVALID, another answer) the group's _ERROR.
     */
    private static void action(Request rq, ItemType type, final RqTypeEnum start, String id, Object item,
                               LikeVKActivity activity) {
        // start tells the answer which class to expect; an answer of another class returns null,
        // which the Call turns into the group's _ERROR.
        new ServerHelper.Call(activity, rq, type, start, id, item) {
            @Override
            RqTypeEnum onAnswer(Response rs) {
                if (start == RqTypeEnum.RQ_SERV_EXE_ITEM_START && rs instanceof ItemSubscribeRs) {
                    return RqTypeEnum.RQ_SERV_EXE_ITEM_SUCCESS;
                } else if (start == RqTypeEnum.RQ_SERV_ADD_ITEM_START && rs instanceof RegisterItemRs) {
                    // Example: ALREADY_REGISTRED gives RQ_SERV_ADD_ITEM_ALREADY_REGISTRED, and the
                    // Call then fires RQ_SERV_ADD_ITEM_END; any status other than OK gives null
                    // and so _ERROR.
                    RegisterItemRs.RegisterItemStatus status = ((RegisterItemRs) rs).getStatus();
                    return status == RegisterItemRs.RegisterItemStatus.OK ? RqTypeEnum.RQ_SERV_ADD_ITEM_SUCCESS
                            : status == RegisterItemRs.RegisterItemStatus.ALREADY_REGISTRED
                            ? RqTypeEnum.RQ_SERV_ADD_ITEM_ALREADY_REGISTRED : null;
                } else if (start == RqTypeEnum.RQ_SERV_UP_ITEM_START && rs instanceof ItemUpRs) {
                    // Only OK counts; every other up status, such as NO_COINS, becomes _ERROR.
                    return ((ItemUpRs) rs).getStatus() == ItemUpRs.UpItemStatus.OK ? RqTypeEnum.RQ_SERV_UP_ITEM_SUCCESS : null;
                } else if (start == RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_START && rs instanceof VipItemRs) {
                    VipItemRs.VipStatus status = ((VipItemRs) rs).getStatus();
                    return status == VipItemRs.VipStatus.OK || status == VipItemRs.VipStatus.ALREADY_REGISTRED
                            ? RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_SUCCESS : null;
                }
                // Reached when start and the answer class do not match any of the four pairs.
                return null;
            }
        }.start();
    }

    /**
     * GetItemsRq: the ids and VIP ids go to DataStorage (groups as Integer lists, and then their VK
     * data is asked for: VkDataHelper fires RQ_GET_VK_GROUPS_BY_SERVER_IDS), RQ_SERV_GET_ITEMS_*.
     */
    private static void getItems(final ItemType type, final LikeVKActivity activity) {
        GetItemsRq rq = new GetItemsRq();
        rq.setItemType(type);
        // No item id or item is given, so the list events carry only the type.
        new ServerHelper.Call(activity, rq, type, RqTypeEnum.RQ_SERV_GET_ITEMS_START, null, null) {
            @Override
            RqTypeEnum onAnswer(Response rs) {
                // The casts throw for an answer of another class, and the Call turns that into
                // _ERROR; strings turns a null list into an empty array, so an empty answer clears
                // the stored ids.
                String[] ids = ServerHelper.strings(((GetItemsRs) rs).getItems());
                String[] vip = ServerHelper.strings(((GetItemsRs) rs).getVipItems());
                DataStorage storage = DataStorage.getInstance();
                if (type == ItemType.VK_GROUP) {
                    // Both lists are converted before anything is stored, so a non-numeric id
                    // throws and leaves DataStorage untouched.
                    List<Integer> groupIds = integers(ids);
                    List<Integer> vipIds = integers(vip);
                    storage.setGroupsIdsFromServer(groupIds);
                    storage.setVipGroupIdsFromServer(vipIds);
                    // VK data is asked for only when there are group ids.
                    if (!groupIds.isEmpty()) {
                        VkDataHelper.getInstance(activity).getVkGroupsByIdsMax250(groupIds, 0);
                    }
                } else if (type == ItemType.VK_POST) {
                    // Copied into an ArrayList because Arrays.asList gives a fixed-size list.
                    storage.setPostsIds(new ArrayList<String>(Arrays.asList(ids)));
                    storage.setVipPostsIdsFromServer(vip);
                } else if (type == ItemType.VK_LIKE) {
                    storage.setLikesIds(new ArrayList<String>(Arrays.asList(ids)));
                    storage.setVipLikesIdsFromServer(vip);
                } else {
                    // VK_FRIEND and any other type not matched above land here.
                    storage.setUsersToFriendsIds(new ArrayList<String>(Arrays.asList(ids)));
                    storage.setVipUsersToFriendsIdsFromServer(vip);
                }
                return RqTypeEnum.RQ_SERV_GET_ITEMS_SUCCESS;
            }
        }.start();
    }

    private static List<Integer> integers(String[] ids) {
        List<Integer> res = new ArrayList<Integer>(ids.length);
        for (String id : ids) {
            // Integer.valueOf throws NumberFormatException on a non-numeric id; {"12", "34"} gives
            // [12, 34].
            res.add(Integer.valueOf(id));
        }
        return res;
    }
}
