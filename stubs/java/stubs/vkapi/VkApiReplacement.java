// Replacement for the VK API servers (api.vk.com, API 5.x), in process: answers the requests of
// the VK SDK stand-in (com.vk.sdk.api.VKRequest). It holds users, groups and wall posts / photos /
// videos loaded from a seed JSON (class-path resource /vk-seed.json, or the file that system
// property "vk.seed" names) and what is done to them (members, likes, reposts, friend requests),
// and computes every answer from that data and the request's parameters. Methods: users.get,
// groups.search, groups.getById, groups.join, likes.add, wall.repost, friends.add; any other
// method -> error 3. The signed-in user is the one of VKSdk's token.
package stubs.vkapi;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VkApiReplacement {
	/** The account the app's add screens exempt from their coin checks: never in the data. */
	private static final int EXEMPT_ACCOUNT = 183980681;
	private static final Pattern CLUB_ID = Pattern.compile("(?:club|public|event)(\\d+)");
	private static final Pattern WALL_OBJECT = Pattern.compile("wall(-?\\d+)_(\\d+)");

	private static VkApiReplacement instance;

	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> groups = new ArrayList<JSONObject>();
	/** Seed items: {type post|photo|video, owner_id, id, likes, reposts}; groups own negative ids. */
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private final Map<Integer, Set<Integer>> members = new HashMap<Integer, Set<Integer>>();
	private final Map<Integer, Set<Integer>> admins = new HashMap<Integer, Set<Integer>>();
	/** "type owner_item" -> users who liked it; "owner_item" -> users who reposted it. */
	private final Map<String, Set<Integer>> likes = new HashMap<String, Set<Integer>>();
	private final Map<String, Set<Integer>> reposts = new HashMap<String, Set<Integer>>();
	/** "from>to" */
	private final Set<String> friendRequests = new HashSet<String>();

	/** A VK API error: code and message as VK sends them in {"error": ...}. */
	public static class ApiException extends Exception {
		public final int code;

		ApiException(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static synchronized VkApiReplacement getInstance() {
		if (instance == null) {
			instance = new VkApiReplacement();
		}
		return instance;
	}

	/** Drops all changes: the next call reloads the seed. */
	public static synchronized void reset() {
		instance = null;
	}

	private VkApiReplacement() {
		String file = System.getProperty("vk.seed");
		try {
			InputStream in = file != null ? new FileInputStream(file)
					: VkApiReplacement.class.getResourceAsStream("/vk-seed.json");
			if (in == null) {
				throw new IllegalStateException("no /vk-seed.json on the class path");
			}
			JSONObject seed;
			try {
				seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
			addAll(users, seed.getJSONArray("users"));
			addAll(groups, seed.getJSONArray("groups"));
			addAll(items, seed.getJSONArray("items"));
			for (JSONObject user : users) {
				if (user.getInt("id") == EXEMPT_ACCOUNT) {
					throw new IllegalStateException("the seed must not hold user " + EXEMPT_ACCOUNT);
				}
			}
			for (JSONObject group : groups) {
				members.put(group.getInt("id"), toIds(group.optJSONArray("members")));
				admins.put(group.getInt("id"), toIds(group.optJSONArray("admins")));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read the VK seed " + (file != null ? file : "/vk-seed.json"), e);
		}
	}

	private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}

	private static Set<Integer> toIds(JSONArray array) throws JSONException {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) {
			ids.add(array.getInt(i));
		}
		return ids;
	}

	/** The id of the user named by id or screen name; null names the seed's first user. */
	public synchronized Integer findUserId(String idOrScreenName) {
		JSONObject user = idOrScreenName == null ? users.get(0) : findUser(idOrScreenName);
		return user == null ? null : user.optInt("id");
	}

	public synchronized boolean isMember(int groupId, int userId) {
		Set<Integer> ids = members.get(groupId);
		return ids != null && ids.contains(userId);
	}

	public synchronized boolean hasLiked(String type, int ownerId, int itemId, int userId) {
		Set<Integer> ids = likes.get(type + " " + ownerId + "_" + itemId);
		return ids != null && ids.contains(userId);
	}

	public synchronized boolean hasReposted(int ownerId, int postId, int userId) {
		Set<Integer> ids = reposts.get(ownerId + "_" + postId);
		return ids != null && ids.contains(userId);
	}

	public synchronized boolean hasFriendRequest(int fromId, int toId) {
		return friendRequests.contains(fromId + ">" + toId);
	}

	/** Answers one API call: {"response": ...}, or throws the VK error. */
	public synchronized JSONObject call(String method, Map<String, Object> params) throws ApiException {
		try {
			Object response;
			if ("users.get".equals(method)) {
				response = usersGet(params);
			} else if ("groups.search".equals(method)) {
				response = groupsSearch(params);
			} else if ("groups.getById".equals(method)) {
				response = groupsGetById(params);
			} else if ("groups.join".equals(method)) {
				response = groupsJoin(params);
			} else if ("likes.add".equals(method)) {
				response = likesAdd(params);
			} else if ("wall.repost".equals(method)) {
				response = wallRepost(params);
			} else if ("friends.add".equals(method)) {
				response = friendsAdd(params);
			} else {
				throw new ApiException(3, "Unknown method passed");
			}
			return new JSONObject().put("response", response);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private Object usersGet(Map<String, Object> params) throws ApiException, JSONException {
		String ids = param(params, "user_ids");
		if (ids == null) {
			ids = String.valueOf(signedUserId());
		}
		JSONArray answer = new JSONArray();
		for (String entry : ids.split(",")) {
			JSONObject user = findUser(entry);
			if (user == null) {
				throw new ApiException(113, "Invalid user id");
			}
			// Copies every field the seed gives the user and ignores the fields parameter, whereas
			// VK's users.get returns a fixed base set (id, names and a few flags) plus only the
			// fields asked for.
			answer.put(new JSONObject(user.toString()));
		}
		return answer;
	}

	private Object groupsSearch(Map<String, Object> params) throws ApiException, JSONException {
		String q = required(params, "q").toLowerCase(Locale.ROOT);
		int offset = intParam(params, "offset", 0);
		int count = intParam(params, "count", 20);
		Integer userId = signedUserIdOrNull();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject group : groups) {
			// Matches by a case-insensitive substring of the name, in seed order; VK's own
			// groups.search ranks its results and honours sort and type filters, which this
			// replacement ignores.
			if (!group.has("deactivated") && group.getString("name").toLowerCase(Locale.ROOT).contains(q)) {
				found.add(group);
			}
		}
		JSONArray page = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + count; i++) {
			page.put(groupJson(found.get(i), userId));
		}
		return new JSONObject().put("count", found.size()).put("items", page);
	}

	private Object groupsGetById(Map<String, Object> params) throws ApiException, JSONException {
		String ids = param(params, "group_ids");
		if (ids == null) {
			ids = required(params, "group_id");
		}
		Integer userId = signedUserIdOrNull();
		JSONArray answer = new JSONArray();
		for (String entry : ids.split(",")) {
			answer.put(groupJson(requireGroup(entry), userId));
		}
		return answer;
	}

	private Object groupsJoin(Map<String, Object> params) throws ApiException, JSONException {
		int userId = signedUserId();
		JSONObject group = requireGroup(required(params, "group_id"));
		if (group.has("deactivated") || group.optInt("is_closed") != 0) {
			throw new ApiException(15, "Access denied");
		}
		members.get(group.getInt("id")).add(userId);
		return 1;
	}

	private Object likesAdd(Map<String, Object> params) throws ApiException, JSONException {
		int userId = signedUserId();
		String type = param(params, "type");
		JSONObject item = findItem(type != null ? type : "post", required(params, "owner_id"), required(params, "item_id"));
		Set<Integer> likers = likers(item);
		likers.add(userId);
		return new JSONObject().put("likes", item.optInt("likes") + likers.size());
	}

	private Object wallRepost(Map<String, Object> params) throws ApiException, JSONException {
		int userId = signedUserId();
		// Only wall posts are recognised here. VK also reposts photos, videos and other objects,
		// which get error 100 here. The message and group_id parameters VK uses are ignored, so
		// the copy always goes to the signed-in user's wall.
		Matcher m = WALL_OBJECT.matcher(required(params, "object"));
		if (!m.matches()) {
			throw new ApiException(100, "One of the parameters specified was missing or invalid: object is invalid");
		}
		JSONObject post = findItem("post", m.group(1), m.group(2));
		if (post.getInt("owner_id") == userId) {
			throw new ApiException(15, "Access denied: you can't repost your own post");
		}
		String key = post.getInt("owner_id") + "_" + post.getInt("id");
		if (!reposts.containsKey(key)) {
			reposts.put(key, new HashSet<Integer>());
		}
		reposts.get(key).add(userId);
		// the repost becomes a new post on the user's wall
		int newId = 1;
		for (JSONObject item : items) {
			if ("post".equals(item.optString("type")) && item.getInt("owner_id") == userId) {
				newId = Math.max(newId, item.getInt("id") + 1);
			}
		}
		items.add(new JSONObject().put("type", "post").put("owner_id", userId).put("id", newId));
		return new JSONObject().put("success", 1).put("post_id", newId)
				.put("reposts_count", post.optInt("reposts") + reposts.get(key).size())
				.put("likes_count", post.optInt("likes") + likers(post).size());
	}

	private Object friendsAdd(Map<String, Object> params) throws ApiException, JSONException {
		int userId = signedUserId();
		String target = required(params, "user_id");
		if (target.equals(String.valueOf(userId))) {
			throw new ApiException(174, "Cannot add user himself as friend");
		}
		// VK answers 2 when the target had already sent the caller a request, which approves it;
		// this replacement never checks the reverse "to>from" entry, so it answers only 1 or 4.
		JSONObject user = findUser(target);
		if (user == null) {
			throw new ApiException(177, "Cannot add this user to friends as user not found");
		}
		// 1: request sent, 4: the same request sent again
		return friendRequests.add(userId + ">" + user.getInt("id")) ? 1 : 4;
	}

	private Set<Integer> likers(JSONObject item) throws JSONException {
		String key = item.optString("type", "post") + " " + item.getInt("owner_id") + "_" + item.getInt("id");
		if (!likes.containsKey(key)) {
			likes.put(key, new HashSet<Integer>());
		}
		return likes.get(key);
	}

	private JSONObject findItem(String type, String ownerId, String itemId) throws ApiException, JSONException {
		for (JSONObject item : items) {
			if (type.equals(item.optString("type", "post")) && ownerId.equals(item.getString("owner_id"))
					&& itemId.equals(item.getString("id"))) {
				return item;
			}
		}
		throw new ApiException(100, "One of the parameters specified was missing or invalid: object not found");
	}

	/** By id ("123" or "id123") or screen name. */
	private JSONObject findUser(String entry) {
		String s = entry.trim();
		if (s.matches("id\\d+")) {
			s = s.substring(2);
		}
		for (JSONObject user : users) {
			if (s.equals(user.optString("id")) || s.equalsIgnoreCase(user.optString("screen_name", null))) {
				return user;
			}
		}
		return null;
	}

	/** By id, "clubN", "publicN" or screen name; unknown or empty -> error 100. */
	private JSONObject requireGroup(String entry) throws ApiException {
		String s = entry.trim();
		Matcher m = CLUB_ID.matcher(s);
		if (m.matches()) {
			s = m.group(1);
		}
		for (JSONObject group : groups) {
			if (!s.isEmpty() && (s.equals(group.optString("id")) || s.equalsIgnoreCase(group.optString("screen_name", null)))) {
				return group;
			}
		}
		throw new ApiException(100, "One of the parameters specified was missing or invalid: group_ids is undefined");
	}

	/** A group as VK 5.x sends it; is_admin and is_member are relative to the signed-in user. */
	private JSONObject groupJson(JSONObject group, Integer userId) throws JSONException {
		int id = group.getInt("id");
		JSONObject json = new JSONObject().put("id", id).put("name", group.getString("name"))
				.put("screen_name", group.optString("screen_name", "club" + id))
				.put("is_closed", group.optInt("is_closed")).put("type", group.optString("type", "group"))
				.put("photo_50", group.optString("photo_50"))
				.put("is_admin", userId != null && admins.get(id).contains(userId) ? 1 : 0)
				.put("is_member", userId != null && members.get(id).contains(userId) ? 1 : 0);
		if (group.has("deactivated")) {
			json.put("deactivated", group.getString("deactivated"));
		}
		return json;
	}

	private static Integer signedUserIdOrNull() {
		VKAccessToken token = VKSdk.getAccessToken();
		return token == null || token.userId == null ? null : Integer.valueOf(token.userId);
	}

	private static int signedUserId() throws ApiException {
		Integer id = signedUserIdOrNull();
		if (id == null) {
			throw new ApiException(5, "User authorization failed: no access_token passed.");
		}
		return id;
	}

	private static String param(Map<String, Object> params, String name) {
		Object value = params.get(name);
		return value == null || String.valueOf(value).trim().isEmpty() ? null : String.valueOf(value).trim();
	}

	private static String required(Map<String, Object> params, String name) throws ApiException {
		String value = param(params, name);
		if (value == null) {
			throw new ApiException(100, "One of the parameters specified was missing or invalid: " + name + " is missing");
		}
		return value;
	}

	private static int intParam(Map<String, Object> params, String name, int byDefault) throws ApiException {
		String value = param(params, name);
		try {
			return value == null ? byDefault : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ApiException(100, "One of the parameters specified was missing or invalid: " + name + " not integer");
		}
	}
}
