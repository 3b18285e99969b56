/*
 * Feeds the VK parsers hand-built VKResponse objects shaped like VK API 5.x answers. Checks group
 * flags for is_closed values 0, 1 and 2 and for deactivated. Checks that the user parser reads
 * only the first user. Checks what each parser gives for empty arrays, error objects or a response
 * with no json. Action parsers are checked to map success to 1 and failure to 0.
 */
package com.melvetia.like.vk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.content.VkUser;
import com.vk.sdk.api.VKResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The parsers on answers shaped like VK API 5.x ones. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Only json is set, so parsers see no request or other data on the response.
	 */
	private static VKResponse rs(String json) throws Exception {
		VKResponse response = new VKResponse();
		response.json = new JSONObject(json);
		return response;
	}

	/**
	 * Name, screen name and photo derive from the id, e.g. id 2 gives "g2", "club2" and p2.jpg.
	 * The extra keys come after is_admin:0 and is_member:0. The first group repeats both keys, and
	 * its assertions need the later values to be read.
	 */
	private static String group(int id, String extra) {
		return "{\"id\":" + id + ",\"name\":\"g" + id + "\",\"screen_name\":\"club" + id + "\",\"type\":\"group\","
				+ "\"photo_50\":\"https://vk.com/p" + id + ".jpg\",\"is_admin\":0,\"is_member\":0," + extra + "}";
	}

	@Test
	public void groupsMapClosedPrivateDeactivatedAdminAndMember() throws Exception {
		// Four groups: open with admin and member set, closed (1), private (2), and open but
		// deactivated.
		String items = "[" + group(1, "\"is_closed\":0,\"is_admin\":1,\"is_member\":1") + ","
				+ group(2, "\"is_closed\":1") + "," + group(3, "\"is_closed\":2") + ","
				+ group(4, "\"is_closed\":0,\"deactivated\":\"deleted\"") + "]";
		// The same items go to two parsers: search takes them under response.items beside a count,
		// and by-ids takes them as the bare response array.
		List<VkGroup> found = new GetVkGroupsForSearchParser().parse(rs("{\"response\":{\"count\":4,\"items\":" + items + "}}"));
		List<VkGroup> byIds = new GetVkGroupsByIdsParser().parse(rs("{\"response\":" + items + "}"));

		assertEquals(4, found.size());
		assertEquals(4, byIds.size());
		VkGroup open = found.get(0);
		assertEquals(1, open.id);
		assertEquals("g1", open.name);
		assertEquals("https://vk.com/p1.jpg", open.photo50Url);
		assertTrue(open.isAdmin && open.isMember);
		assertFalse(open.isClosed || open.isPrivate || open.isDeactivated);
		assertTrue(found.get(1).isClosed && !found.get(1).isPrivate && !found.get(1).isAdmin && !found.get(1).isMember);
		assertTrue(found.get(2).isPrivate && !found.get(2).isClosed);
		assertTrue(byIds.get(3).isDeactivated && !byIds.get(3).isClosed && !byIds.get(3).isPrivate);
		// The single-group parser takes the first element of the response array.
		assertEquals(2, new GetVkGroupByIdParser().parse(rs("{\"response\":[" + group(2, "\"is_closed\":1") + "]}")).id);
	}

	@Test
	public void userParserReadsTheFirstUser() throws Exception {
		// The second user has only an id, so a parser reading past the first would not match these
		// values.
		VkUser user = new GetUserParser().parse(rs("{\"response\":[{\"id\":1002,\"first_name\":\"Ольга\","
				+ "\"last_name\":\"Смирнова\",\"sex\":1,\"photo_100\":\"https://vk.com/u100.jpg\"},{\"id\":1003}]}"));

		assertEquals(1002, user.getId());
		assertEquals("Ольга", user.getFirstName());
		assertEquals("Смирнова", user.getLastName());
		assertEquals(1, user.getSex());
		assertEquals("https://vk.com/u100.jpg", user.getPhoto100Url());
	}

	@Test
	public void emptyOrFailedAnswersGiveNullOrEmpty() throws Exception {
		// Single-item parsers give null on an empty array, and list parsers give an empty list.
		VKResponse emptyArray = rs("{\"response\":[]}");
		// The answer has an error object and no response key.
		VKResponse error = rs("{\"error\":{\"error_code\":100,\"error_msg\":\"invalid\"}}");

		assertNull(new GetUserParser().parse(emptyArray));
		assertNull(new GetVkGroupByIdParser().parse(emptyArray));
		assertTrue(new GetVkGroupsByIdsParser().parse(emptyArray).isEmpty());
		assertTrue(new GetVkGroupsForSearchParser().parse(rs("{\"response\":{\"count\":0,\"items\":[]}}")).isEmpty());
		assertNull(new GetUserParser().parse(error));
		assertTrue(new GetVkGroupsForSearchParser().parse(error).isEmpty());
		// A response whose json was never set still gives an empty list.
		assertTrue(new GetVkGroupsByIdsParser().parse(new VKResponse()).isEmpty());
		assertEquals(0, (int) new SubToVkGroupParser().parse(error));
		assertEquals(0, (int) new LikeVkPostParser().parse(error));
		// A repost with success 0 and a friend request answered with 0 both count as failure.
		assertEquals(0, (int) new RepostVkPostParser().parse(rs("{\"response\":{\"success\":0}}")));
		assertEquals(0, (int) new AddToFriendVkUserParser().parse(rs("{\"response\":0}")));
	}

	@Test
	public void actionParsersReturnOneOnSuccess() throws Exception {
		assertEquals(1, (int) new SubToVkGroupParser().parse(rs("{\"response\":1}")));
		// Any likes object counts as success; the count of 13 plays no part.
		assertEquals(1, (int) new LikeVkPostParser().parse(rs("{\"response\":{\"likes\":13}}")));
		assertEquals(1, (int) new RepostVkPostParser().parse(rs("{\"response\":{\"success\":1,\"post_id\":2,"
				+ "\"reposts_count\":4,\"likes_count\":12}}")));
		assertEquals(1, (int) new AddToFriendVkUserParser().parse(rs("{\"response\":1}")));
		// A friend answer of 4 maps to 1 just as 1 does.
		assertEquals(1, (int) new AddToFriendVkUserParser().parse(rs("{\"response\":4}")));
	}
}
