/*
 * Stands in for the app's exchange server (the peer of com.melvetia.like.vk.server.ServerHelper and
 * ServerHelperNew), which can't be had: a small HTTP server on 127.0.0.1 that takes a POSTed
 * com.melvetia.vk.messages request as JsonEasyMarshaler bytes and answers the matching response the
 * same way. It keeps everything in memory: the users, and per user and item type what each
 * registered, upped (one entry per up), made VIP and executed; every answer is computed from that.
 * Runs inside a test JVM (start/stop) or as its own process (main; port from args[0] or the system
 * property exchange.port, default 8765).
 */
package stubs.exchange;

import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;
import com.melvetia.vk.Response;
import com.melvetia.vk.messages.ComplexRq;
import com.melvetia.vk.messages.ComplexRs;
import com.melvetia.vk.messages.GetItemsRq;
import com.melvetia.vk.messages.GetItemsRs;
import com.melvetia.vk.messages.GetUserStatSubRq;
import com.melvetia.vk.messages.GetUserStatSubRs;
import com.melvetia.vk.messages.GetUserStatsRq;
import com.melvetia.vk.messages.GetUserStatsRs;
import com.melvetia.vk.messages.ItemSubscribeRq;
import com.melvetia.vk.messages.ItemSubscribeRs;
import com.melvetia.vk.messages.ItemUpRq;
import com.melvetia.vk.messages.ItemUpRs;
import com.melvetia.vk.messages.LoginRq;
import com.melvetia.vk.messages.LoginRs;
import com.melvetia.vk.messages.RegisterItemRq;
import com.melvetia.vk.messages.RegisterItemRs;
import com.melvetia.vk.messages.VipItemRq;
import com.melvetia.vk.messages.VipItemRs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import game.marshaler.json.v2.JsonEasyMarshaler;

/**
 * Each POSTed body is deserialized into a Request, answered by answer while the single lock is
 * held, and serialized back; any exception on the way, such as a cast failure or an unknown
 * request type, becomes status 400 with the exception's text as plain text. answer picks the
 * response by request class and recurses over the parts of a ComplexRq, so their responses keep
 * the parts' order. Registration is first-come across all users, each up is kept as its own entry,
 * and subscriptions and VIP marks are kept once per item; the reported bonus is always
 * START_BONUS.
 */
public class ExchangeServer implements HttpHandler {
    /** Coins of a new user: adding anything costs a coin, so without them nobody could start. */
    public static final int START_BONUS = 10;

    /** What one user (or, for the lists, everybody) registered, upped, made VIP, executed. */
    private static class Items {
        final Map<ItemType, List<String>> registered = new EnumMap<ItemType, List<String>>(ItemType.class);
        final Map<ItemType, List<String>> upped = new EnumMap<ItemType, List<String>>(ItemType.class);
        final Map<ItemType, List<String>> vip = new EnumMap<ItemType, List<String>>(ItemType.class);
        final Map<ItemType, List<String>> executed = new EnumMap<ItemType, List<String>>(ItemType.class);

        static List<String> of(Map<ItemType, List<String>> map, ItemType type) {
            List<String> list = map.get(type);
            if (list == null) {
                list = new ArrayList<String>();
                map.put(type, list);
            }
            return list;
        }
    }

    private final HttpServer http;
    /** Guards users and all (one lock for the whole state). */
    private final Object lock = new Object();
    private final Map<String, Items> users = new HashMap<String, Items>();
    private final Items all = new Items();

    private ExchangeServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
    }

    public static ExchangeServer start(int port) throws IOException {
        ExchangeServer server = new ExchangeServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("exchange.port", 8765);
        start(port);
        System.out.println("Exchange server listening on http://127.0.0.1:" + port + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonEasyMarshaler marshaler = new JsonEasyMarshaler();
        marshaler.setPackageName("com.melvetia.vk.messages");
        byte[] body;
        int code = 200;
        try {
            Request rq = (Request) marshaler.deserialize(exchange.getRequestBody().readAllBytes());
            synchronized (lock) {
                body = marshaler.serialize(answer(rq));
            }
        } catch (Exception e) { // bad body, unknown request
            code = 400;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Response answer(Request request) {
        if (request instanceof ComplexRq) {
            Request[] rqs = ((ComplexRq) request).getRequests();
            Response[] rss = new Response[rqs.length];
            for (int i = 0; i < rqs.length; i++) {
                rss[i] = answer(rqs[i]);
            }
            ComplexRs rs = new ComplexRs();
            rs.setResponses(rss);
            return rs;
        } else if (request instanceof LoginRq) {
            user(String.valueOf(((LoginRq) request).getVkID()));
            LoginRs rs = new LoginRs();
            rs.setBonus(START_BONUS);
            return rs;
        } else if (request instanceof GetUserStatsRq) {
            String userId = String.valueOf(((GetUserStatsRq) request).getVkID());
            Items user = user(userId);
            GetUserStatsRs rs = new GetUserStatsRs();
            rs.setGroupsSubscribed(integers(Items.of(user.executed, ItemType.VK_GROUP)));
            rs.setGroupUpped(integers(Items.of(user.upped, ItemType.VK_GROUP)));
            rs.setGroupRegistered(integers(Items.of(user.registered, ItemType.VK_GROUP)));
            rs.setPostReposted(strings(Items.of(user.executed, ItemType.VK_POST)));
            rs.setPostUpped(strings(Items.of(user.upped, ItemType.VK_POST)));
            rs.setPostRegistered(strings(Items.of(user.registered, ItemType.VK_POST)));
            rs.setBonus(START_BONUS);
            return rs;
        } else if (request instanceof GetUserStatSubRq) {
            GetUserStatSubRq rq = (GetUserStatSubRq) request;
            Items user = user(rq.getUserId());
            GetUserStatSubRs rs = new GetUserStatSubRs();
            rs.setItemsSubscribed(strings(Items.of(user.executed, rq.getItemType())));
            rs.setItemUpped(strings(Items.of(user.upped, rq.getItemType())));
            rs.setItemRegistered(strings(Items.of(user.registered, rq.getItemType())));
            return rs;
        } else if (request instanceof GetItemsRq) {
            ItemType type = ((GetItemsRq) request).getItemType();
            // the most recent up first, then the newest registration first; each id once
            List<String> ups = new ArrayList<String>(Items.of(all.upped, type));
            List<String> regs = new ArrayList<String>(Items.of(all.registered, type));
            Collections.reverse(ups);
            Collections.reverse(regs);
            LinkedHashSet<String> ids = new LinkedHashSet<String>(ups);
            ids.addAll(regs);
            GetItemsRs rs = new GetItemsRs();
            rs.setItems(strings(new ArrayList<String>(ids)));
            rs.setVipItems(strings(Items.of(all.vip, type)));
            return rs;
        } else if (request instanceof RegisterItemRq) {
            RegisterItemRq rq = (RegisterItemRq) request;
            RegisterItemRs rs = new RegisterItemRs();
            rs.setStatus(register(rq.getUserID(), rq.getType(), rq.getItemId())
                    ? RegisterItemRs.RegisterItemStatus.OK : RegisterItemRs.RegisterItemStatus.ALREADY_REGISTRED);
            return rs;
        } else if (request instanceof ItemUpRq) {
            ItemUpRq rq = (ItemUpRq) request;
            Items.of(user(rq.getUserID()).upped, rq.getType()).add(rq.getItemId());
            Items.of(all.upped, rq.getType()).add(rq.getItemId());
            ItemUpRs rs = new ItemUpRs();
            rs.setStatus(ItemUpRs.UpItemStatus.OK);
            return rs;
        } else if (request instanceof ItemSubscribeRq) {
            ItemSubscribeRq rq = (ItemSubscribeRq) request;
            List<String> executed = Items.of(user(rq.getUserID()).executed, rq.getType());
            if (!executed.contains(rq.getItemId())) {
                executed.add(rq.getItemId());
            }
            return new ItemSubscribeRs();
        } else if (request instanceof VipItemRq) {
            VipItemRq rq = (VipItemRq) request;
            VipItemRs rs = new VipItemRs();
            if (rq.getCredentials() == null || rq.getCredentials().sku == null || rq.getCredentials().token == null) {
                rs.setStatus(VipItemRs.VipStatus.INVALID);
                return rs;
            }
            register(rq.getUserID(), rq.getType(), rq.getItemId());
            for (Items items : new Items[]{user(rq.getUserID()), all}) {
                if (!Items.of(items.vip, rq.getType()).contains(rq.getItemId())) {
                    Items.of(items.vip, rq.getType()).add(rq.getItemId());
                }
            }
            rs.setStatus(VipItemRs.VipStatus.OK);
            return rs;
        }
        throw new IllegalArgumentException("unknown request " + request);
    }

    /** Records a registration unless somebody registered that item already; true when recorded. */
    private boolean register(String userId, ItemType type, String itemId) {
        if (Items.of(all.registered, type).contains(itemId)) {
            return false;
        }
        Items.of(all.registered, type).add(itemId);
        Items.of(user(userId).registered, type).add(itemId);
        return true;
    }

    /** The user's items; an unknown user is created (every user's bonus is START_BONUS). */
    private Items user(String userId) {
        Items user = users.get(userId);
        if (user == null) {
            user = new Items();
            users.put(userId, user);
        }
        return user;
    }

    private static String[] strings(List<String> ids) {
        return ids.toArray(new String[0]);
    }

    private static Integer[] integers(List<String> ids) {
        Integer[] res = new Integer[ids.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = Integer.valueOf(ids.get(i));
        }
        return res;
    }
}
