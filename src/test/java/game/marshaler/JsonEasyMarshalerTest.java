/*
 * Round-trips request and response objects of com.melvetia.vk.messages through JsonEasyMarshaler.
 * The helper builds a new marshaler for each call. The JSON written gives each object its type
 * name under "T", relative to the package. Nested ComplexRq children sit under "rqs", and enums
 * are written as names. Reading back must restore nested requests, enums, ints, empty arrays and
 * nulls inside Integer arrays. Unknown or missing types, a response where a request belongs, and a
 * marshaler without a package must all fail.
 */
package game.marshaler;

import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;
import com.melvetia.vk.Response;
import com.melvetia.vk.messages.ComplexRq;
import com.melvetia.vk.messages.ComplexRs;
import com.melvetia.vk.messages.GetItemsRs;
import com.melvetia.vk.messages.GetUserStatSubRq;
import com.melvetia.vk.messages.GetUserStatsRq;
import com.melvetia.vk.messages.GetUserStatsRs;
import com.melvetia.vk.messages.RegisterItemRs;
import com.melvetia.vk.messages.VipItemRq;
import com.melvetia.vk.messages.domain.GoogleInAppCredentials;

import game.marshaler.json.v2.JsonEasyMarshaler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class JsonEasyMarshalerTest {
    /**
     * Type names under "T" are written relative to this package, e.g. "ComplexRq" rather than the
     * full class name.
     */
    private static final String PACKAGE = "com.melvetia.vk.messages";

    @Test
    public void nestedRequestsTravelWithTheirValues() throws Exception {
        GetUserStatsRq stats = new GetUserStatsRq();
        stats.setVkID(1001);
        GetUserStatSubRq likes = new GetUserStatSubRq();
        likes.setUserId("1001");
        likes.setItemType(ItemType.VK_LIKE);
        VipItemRq vip = new VipItemRq();
        vip.setUserID("1001");
        vip.setType(ItemType.VK_POST);
        vip.setItemId("wall1001_1");
        // pkgname is a public field, set directly like the credential fields below.
        vip.pkgname = "com.melvetia.like.vk";
        vip.setCredentials(new GoogleInAppCredentials());
        vip.getCredentials().sku = "like_vk_add_vip_post";
        vip.getCredentials().orderId = "GPA.1";
        vip.getCredentials().token = "token-1";
        ComplexRq inner = new ComplexRq();
        inner.setRequests(new Request[]{vip});
        ComplexRq outer = new ComplexRq();
        // Three requests, the third itself a ComplexRq, so nesting is two levels deep.
        outer.setRequests(new Request[]{stats, likes, inner});

        byte[] bytes = marshaler(PACKAGE).serialize(outer);
        JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
        assertEquals("ComplexRq", json.getString("T"));
        // Path to the VIP request: the outer rqs, element 2, then that element's rqs, element 0.
        JSONObject vipJson = json.getJSONArray("rqs").getJSONObject(2).getJSONArray("rqs").getJSONObject(0);
        assertEquals("VK_POST", vipJson.getString("type"));
        // The credentials sit under the key "inapp" with a type name that keeps the subpackage:
        // "domain.GoogleInAppCredentials".
        assertEquals("domain.GoogleInAppCredentials", vipJson.getJSONObject("inapp").getString("T"));

        // A new marshaler reads the bytes, so nothing kept by the one that wrote them is needed.
        Request[] back = ((ComplexRq) marshaler(PACKAGE).deserialize(bytes)).getRequests();
        assertEquals(1001, ((GetUserStatsRq) back[0]).getVkID());
        assertEquals("1001", ((GetUserStatSubRq) back[1]).getUserId());
        assertEquals(ItemType.VK_LIKE, ((GetUserStatSubRq) back[1]).getItemType());
        VipItemRq vipBack = (VipItemRq) ((ComplexRq) back[2]).getRequests()[0];
        assertEquals("1001", vipBack.getUserID());
        assertEquals(ItemType.VK_POST, vipBack.getType());
        assertEquals("wall1001_1", vipBack.getItemId());
        assertEquals("com.melvetia.like.vk", vipBack.pkgname);
        assertEquals("like_vk_add_vip_post", vipBack.getCredentials().sku);
        assertEquals("GPA.1", vipBack.getCredentials().orderId);
        assertEquals("token-1", vipBack.getCredentials().token);
    }

    @Test
    public void responsesKeepArraysEnumsAndInts() throws Exception {
        GetUserStatsRs stats = new GetUserStatsRs();
        // A null between values and the empty arrays must come back as they are, not dropped or
        // turned into null.
        stats.setGroupsSubscribed(new Integer[]{101, null, 102});
        stats.setGroupUpped(new Integer[0]);
        stats.setGroupRegistered(new Integer[]{105});
        stats.setPostReposted(new String[]{"wall-101_1"});
        stats.setPostUpped(new String[0]);
        stats.setPostRegistered(new String[]{"wall1001_1", "wall1001_2"});
        stats.setBonus(10);
        RegisterItemRs registered = new RegisterItemRs();
        registered.setStatus(RegisterItemRs.RegisterItemStatus.ALREADY_REGISTRED);
        GetItemsRs items = new GetItemsRs();
        items.setItems(new String[]{"1002", "1003"});
        items.setVipItems(new String[]{"1003"});
        ComplexRs rs = new ComplexRs();
        rs.setResponses(new Response[]{stats, registered, items});

        // Serialized by one marshaler and read by another.
        Response[] back = ((ComplexRs) marshaler(PACKAGE).deserialize(marshaler(PACKAGE).serialize(rs))).getResponses();
        GetUserStatsRs statsBack = (GetUserStatsRs) back[0];
        assertArrayEquals(new Integer[]{101, null, 102}, statsBack.getGroupsSubscribed());
        assertArrayEquals(new Integer[0], statsBack.getGroupUpped());
        assertArrayEquals(new Integer[]{105}, statsBack.getGroupRegistered());
        assertArrayEquals(new String[]{"wall-101_1"}, statsBack.getPostReposted());
        assertArrayEquals(new String[0], statsBack.getPostUpped());
        assertArrayEquals(new String[]{"wall1001_1", "wall1001_2"}, statsBack.getPostRegistered());
        assertEquals(10, statsBack.getBonus());
        assertEquals(RegisterItemRs.RegisterItemStatus.ALREADY_REGISTRED, ((RegisterItemRs) back[1]).getStatus());
        assertArrayEquals(new String[]{"1002", "1003"}, ((GetItemsRs) back[2]).getItems());
        assertArrayEquals(new String[]{"1003"}, ((GetItemsRs) back[2]).getVipItems());
    }

    @Test
    public void typeKeyWinsOverAMarshalerCachedForTheDeclaredBase() throws Exception {
        JsonEasyMarshaler marshaler = marshaler(PACKAGE);
        // The marshaler first handles a plain Request, the declared element type of the array. The
        // element must still come back as GetUserStatsRq, chosen by its "T" key.
        marshaler.marshalObject(new Request());
        GetUserStatsRq stats = new GetUserStatsRq();
        stats.setVkID(1001);
        ComplexRq rq = new ComplexRq();
        rq.setRequests(new Request[]{stats});

        Request[] back = ((ComplexRq) marshaler.deserialize(marshaler.serialize(rq))).getRequests();
        assertEquals(1001, ((GetUserStatsRq) back[0]).getVkID());
    }

    @Test
    public void unknownOrUnexpectedTypeAndMissingPackageFail() throws Exception {
        final JsonEasyMarshaler marshaler = marshaler(PACKAGE);
        // A type name with no class behind it.
        assertThrows(UnmarshalException.class, () -> marshaler.deserialize("{\"T\":\"NoSuchRq\"}".getBytes("UTF-8")));
        // No "T" key at all.
        assertThrows(UnmarshalException.class, () -> marshaler.deserialize("{\"user\":1}".getBytes("UTF-8")));
        // a response where the array holds requests
        assertThrows(UnmarshalException.class,
                () -> marshaler.deserialize("{\"T\":\"ComplexRq\",\"rqs\":[{\"T\":\"LoginRs\",\"bonus\":1}]}".getBytes("UTF-8")));

        // Bytes written by a marshaler that has a package; without one they can neither be read
        // nor written.
        final byte[] login = marshaler.serialize(new com.melvetia.vk.messages.LoginRq());
        assertThrows(UnmarshalException.class, () -> marshaler(null).deserialize(login));
        assertThrows(MarshalException.class, () -> marshaler(null).serialize(new com.melvetia.vk.messages.LoginRq()));
    }

    /**
     * Each call builds a new instance, so tests share no state between marshalers.
     */
    private static JsonEasyMarshaler marshaler(String packageName) {
        JsonEasyMarshaler marshaler = new JsonEasyMarshaler();
        marshaler.setPackageName(packageName);
        return marshaler;
    }
}
