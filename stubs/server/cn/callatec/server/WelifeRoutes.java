/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Welife screens
 * (categories, tags, shops, goods, super members, follows, agencies, rebates, orders, withdrawals) and the
 * web pages of a shop, a good and an order. Starting data: welife.json. */
package cn.callatec.server;

import static cn.callatec.server.BackendServer.fail;
import static cn.callatec.server.BackendServer.num;
import static cn.callatec.server.BackendServer.ok;
import static cn.callatec.server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class WelifeRoutes {
    private static final JsonObject DATA = BackendServer.seed("welife");
    /** A 1x1 PNG: the picture every seeded shop, good and super member shows. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private static final int PAGE = 20;

    /** Follows: memberNo -> the memberNos they follow (/user/attent; the workspace screens read it too). */
    static final Map<Integer, Set<Integer>> FOLLOWS = new ConcurrentHashMap<>();
    /** Agencies: memberNo -> the shopIds they are agent of (/share/shop/status). */
    static final Map<Integer, Set<String>> AGENTS = new ConcurrentHashMap<>();
    static final Map<Integer, List<JsonObject>> ORDERS = new ConcurrentHashMap<>();
    static final Map<Integer, List<JsonObject>> REBATES = new ConcurrentHashMap<>();
    static final Map<Integer, List<JsonObject>> WITHDRAWALS = new ConcurrentHashMap<>();
    private static String image;
    private static BackendServer server;

    private WelifeRoutes() {}

    static void register(BackendServer s) {
        server = s;
        image = s.saveImage(PNG, "welife.png");
        s.on("/comm/type/list", req -> with("typeList", arr("types")));
        s.on("/share/tag/list", req -> {
            JsonArray tags = arr("tags");
            tags.forEach(t -> t.getAsJsonObject().addProperty("photoUrl", image));
            return with("tagList", tags);
        });
        s.on("/share/shop/list", req -> with("shopList", shops(req, list("shops", req, "shopName"))));
        s.on("/share/comm/list", req -> with("commList", page(req, list("comms", req, "commName"))));
        s.on("/share/superMember/list", req -> with("superMemberList", page(req, list("superMembers", req, null))));
        s.on("/share/shareShop/list", req -> {
            JsonObject sm = superMember(num(req, "superMemberNo"));
            List<JsonObject> rows = new ArrayList<>();
            if (sm != null) {
                for (JsonElement id : sm.getAsJsonArray("shops")) rows.add(find("shops", "shopId", id.getAsString()));
            }
            return with("shopList", shops(req, rows));
        });
        s.on("/share/superMember/info", req -> {
            JsonObject o = ok();
            o.addProperty("attent", follows(num(req, "memberNo")).contains(num(req, "superMemberNo")) ? 1 : 0);
            return o;
        });
        s.on("/user/attent", req -> {
            int target = num(req, "targetMemberNo");
            if (s.member(req) == null) return fail("4000");
            if (superMember(target) == null && !s.members.containsKey(target)) return fail("4001");
            if (num(req, "status") == 1) follows(num(req, "memberNo")).add(target);
            else follows(num(req, "memberNo")).remove(target);
            return ok();
        });
        s.on("/user/attent/info", req -> {
            int target = num(req, "targetMemberNo");
            int fans = 0;
            for (Set<Integer> f : FOLLOWS.values()) fans += f.contains(target) ? 1 : 0;
            JsonObject o = ok();
            o.addProperty("attent", follows(num(req, "memberNo")).contains(target) ? 1 : 0);
            o.addProperty("attentNum", follows(target).size());
            o.addProperty("fansNum", fans);
            return o;
        });
        s.on("/share/shop/memberList", req -> with("superMemberList", membersOf(str(req, "shopId"))));
        s.on("/share/comm/memberList", req -> {
            JsonObject comm = find("comms", "commId", str(req, "commId"));
            return with("superMemberList", comm == null ? new JsonArray() : membersOf(str(comm, "shopId")));
        });
        s.on("/share/shop/status", req -> {
            JsonObject shop = find("shops", "shopId", str(req, "shopId"));
            if (s.member(req) == null || shop == null) return fail("3000");
            Set<String> mine = AGENTS.computeIfAbsent(num(req, "memberNo"), k -> ConcurrentHashMap.newKeySet());
            if (num(req, "status") == 1) mine.add(str(shop, "shopId"));
            else mine.remove(str(shop, "shopId"));
            return ok();
        });
        s.on("/favourite/superMember/list", req -> {
            List<Integer> nos = new ArrayList<>(follows(num(req, "memberNo")));
            nos.sort(null);
            JsonArray out = new JsonArray();
            for (int no : nos) {
                JsonObject m = superMember(no) != null ? superMember(no) : s.members.get(no);
                if (m == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("memberNo", no);
                row.addProperty("nickname", str(m, "nickname"));
                row.addProperty("photoUrl", superMember(no) != null ? image : str(m, "photoUrl"));
                row.addProperty("comms", m.has("comms") ? str(m, "comms") : str(m, "signature"));
                row.addProperty("memberLvl", m.has("memberLvl") ? num(m, "memberLvl") : 0);
                out.add(row);
            }
            return with("superMemberList", out);
        });
        s.on("/favourite/shop/list", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject shop : rows("shops")) {
                if (!agentOf(num(req, "memberNo"), str(shop, "shopId"))) continue;
                JsonObject row = new JsonObject();
                for (String f : new String[] {"shopId", "shopName", "status", "comms"}) row.add(f, shop.get(f));
                row.addProperty("icon", image);
                out.add(row);
            }
            return with("shopList", out);
        });
        s.on("/share/superMember/rebate", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            List<JsonObject> rebates = listOf(REBATES, num(req, "memberNo"));
            int month = 0, un = 0;
            for (JsonObject r : rebates) {
                month += num(r, "rebatePrcie");
                un += "0".equals(str(r, "rebateStatu")) ? num(r, "rebatePrcie") : 0;
            }
            JsonObject o = with("rebateList", page(req, rebates));
            o.addProperty("count", rebates.size());
            o.addProperty("monthRebate", month);
            o.addProperty("unRebate", un);
            o.addProperty("money", num(m, "money"));
            o.addProperty("frozenMoney", num(m, "frozenMoney"));
            return o;
        });
        s.on("/share/superMember/pay", req -> s.member(req) == null ? fail("3000") : with("orderList", page(req, listOf(ORDERS, num(req, "memberNo")))));
        s.on("/user/withdrawal", req -> {
            JsonObject m = s.member(req);
            int amount = num(req, "amount");
            if (m == null) return fail("4002");
            if (!m.has("memberAccount") || !m.get("memberAccount").isJsonObject()) return fail("4003");
            if (amount <= 0 || amount > num(m, "money")) return fail("4001");
            synchronized (m) {
                m.addProperty("money", num(m, "money") - amount);
                m.addProperty("frozenMoney", num(m, "frozenMoney") + amount);
            }
            JsonObject acc = m.getAsJsonObject("memberAccount");
            JsonObject row = new JsonObject();
            row.addProperty("status", "0");
            row.addProperty("withdrawalTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            row.addProperty("amount", amount);
            row.addProperty("accountType", acc.has("accountType") ? str(acc, "accountType") : "0");
            row.addProperty("accountBank", acc.has("bankCode") ? str(acc, "bankCode") : "");
            row.addProperty("accountId", acc.has("accountId") ? str(acc, "accountId") : "");
            listOf(WITHDRAWALS, num(req, "memberNo")).add(0, row);
            return ok();
        });
        s.on("/user/withdrawal/list", req -> with("withdrawalList", listOf(WITHDRAWALS, num(req, "memberNo"))));
        s.page("/welife/shop/", rest -> {
            String[] p = rest.split("/");
            JsonObject shop = find("shops", "shopId", p[0]);
            if (shop == null) return html("店铺不存在", "");
            StringBuilder b = new StringBuilder();
            if (p.length > 1 && superMember(Integer.parseInt(p[1])) != null) {
                b.append("<p>达人推荐：").append(str(superMember(Integer.parseInt(p[1])), "nickname")).append("</p>");
            }
            b.append("<p>").append(str(shop, "comms")).append("</p><ul>");
            for (JsonObject c : rows("comms")) {
                if (p[0].equals(str(c, "shopId"))) {
                    b.append("<li><a href=\"/welife/comm/").append(str(c, "commId")).append("\">").append(str(c, "commName"))
                            .append("</a> ￥").append(str(c, "price")).append("</li>");
                }
            }
            return html(str(shop, "shopName"), b.append("</ul>").toString());
        });
        s.page("/welife/comm/", rest -> {
            JsonObject c = find("comms", "commId", rest.split("/")[0]);
            if (c == null) return html("商品不存在", "");
            JsonObject shop = find("shops", "shopId", str(c, "shopId"));
            return html(str(c, "commName"), "<p>￥" + str(c, "price") + "，已售" + str(c, "sale") + "</p><p>" + str(c, "depict")
                    + "</p><p>店铺：" + str(shop, "shopName") + "</p>");
        });
        s.page("/welife/order/", rest -> {
            String id = rest.split("/")[0];
            for (List<JsonObject> orders : ORDERS.values()) {
                for (JsonObject o : orders) {
                    if (!id.equals(str(o, "orderId"))) continue;
                    StringBuilder b = new StringBuilder("<p>订单号：" + id + "，" + str(o, "orderStatus") + "</p><ul>");
                    for (JsonElement e : o.getAsJsonArray("commList")) {
                        JsonObject c = e.getAsJsonObject();
                        b.append("<li>").append(str(c, "commName")).append(" x").append(str(c, "sales")).append("</li>");
                    }
                    return html(str(o, "shopName"), b.append("</ul><p>合计：￥").append(str(o, "orderPrice")).append("</p>").toString());
                }
            }
            return html("订单不存在", "");
        });
    }

    /**
     * A purchase (made on the shop's web pages, which the app only shows): adds an order for the buyer and,
     * for every agent of the good's shop, a settled rebate of a tenth of the price that goes to their balance.
     */
    public static JsonObject buy(int memberNo, String commId, int count) {
        JsonObject c = find("comms", "commId", commId);
        JsonObject shop = find("shops", "shopId", str(c, "shopId"));
        JsonObject item = new JsonObject();
        item.addProperty("commName", str(c, "commName"));
        item.addProperty("price", num(c, "price"));
        item.addProperty("sales", count);
        item.addProperty("photoUrl", image);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "o" + server.nextId());
        order.addProperty("shopId", str(shop, "shopId"));
        order.addProperty("shopName", str(shop, "shopName"));
        order.addProperty("commNum", count);
        order.addProperty("orderStatus", "已付款");
        order.addProperty("orderPrice", num(c, "price") * count);
        JsonArray items = new JsonArray();
        items.add(item);
        order.add("commList", items);
        listOf(ORDERS, memberNo).add(0, order);
        JsonObject buyer = server.members.get(memberNo);
        for (Map.Entry<Integer, Set<String>> a : AGENTS.entrySet()) {
            JsonObject agent = server.members.get(a.getKey());
            if (agent == null || !a.getValue().contains(str(shop, "shopId"))) continue;
            int amount = Math.max(1, num(c, "price") * count / 10);
            JsonObject r = new JsonObject();
            r.addProperty("commName", str(c, "commName"));
            r.addProperty("buyerName", buyer == null ? "" : str(buyer, "nickname"));
            r.addProperty("rebateStatu", "1");
            r.addProperty("rebateType", 2);
            r.addProperty("rebatePrcie", amount);
            r.addProperty("commIcon", image);
            listOf(REBATES, a.getKey()).add(0, r);
            synchronized (agent) {
                agent.addProperty("money", num(agent, "money") + amount);
            }
        }
        return order;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    private static JsonObject with(String key, JsonArray rows) {
        JsonObject o = ok();
        o.add(key, rows);
        return o;
    }

    private static JsonObject with(String key, List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return with(key, a);
    }

    private static JsonArray arr(String key) {
        return DATA.getAsJsonArray(key).deepCopy();
    }

    private static List<JsonObject> rows(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : DATA.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(String key, String idField, String id) {
        for (JsonObject o : rows(key)) {
            if (o.get(idField).getAsString().equals(id)) return o;
        }
        return null;
    }

    private static JsonObject superMember(int no) {
        return find("superMembers", "memberNo", String.valueOf(no));
    }

    private static Set<Integer> follows(int memberNo) {
        return FOLLOWS.computeIfAbsent(memberNo, k -> ConcurrentHashMap.newKeySet());
    }

    private static boolean agentOf(int memberNo, String shopId) {
        return AGENTS.getOrDefault(memberNo, Set.of()).contains(shopId);
    }

    private static List<JsonObject> listOf(Map<Integer, List<JsonObject>> map, int memberNo) {
        return map.computeIfAbsent(memberNo, k -> new CopyOnWriteArrayList<>());
    }

    /** Whether the row is of the category TYPEID or of one of its sub-categories (no TYPEID: every row). */
    private static boolean inType(JsonObject row, String typeId) {
        if (typeId == null || typeId.isEmpty()) return true;
        String t = str(row, "typeId");
        for (JsonElement type : DATA.getAsJsonArray("types")) {
            JsonObject p = type.getAsJsonObject();
            if (!typeId.equals(str(p, "typeId"))) continue;
            for (JsonElement c : p.getAsJsonArray("childList")) {
                if (t.equals(str(c.getAsJsonObject(), "typeId"))) return true;
            }
        }
        return typeId.equals(t);
    }

    /** The rows of KEY in the request's category whose NAME field contains the request's text, sorted by its "sort". */
    private static List<JsonObject> list(String key, JsonObject req, String name) {
        String text = name == null ? null : str(req, name);
        Predicate<JsonObject> keep = r -> inType(r, str(req, "typeId")) && (text == null || str(r, name).contains(text));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows(key)) {
            if (keep.test(r)) out.add(r.deepCopy());
        }
        int sort = Math.max(1, Math.min(6, num(req, "sort"))) - 1;
        String field = (key.equals("shops") ? new String[] {"within", "shareTimes", "sale", "shareTimes", "shareTimes", "shareTimes"}
                : key.equals("comms") ? new String[] {"within", "time", "sale", "shareTimes", "shareTimes", "time"}
                : new String[] {"within", "time", "sale", "memberLvl", "memberLvl", "time"})[sort];
        Comparator<JsonObject> by = Comparator.comparingInt(r -> r.has(field) ? num(r, field) : 0);
        out.sort(field.equals("within") ? by : by.reversed());
        for (JsonObject r : out) {
            r.addProperty(key.equals("superMembers") ? "photoUrl" : "icon", image);
            r.remove("shops");
        }
        return out;
    }

    private static List<JsonObject> page(JsonObject req, List<JsonObject> all) {
        int from = Math.max(1, num(req, "startNum")) - 1;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    /** A page of shops, each with its picture and whether the requesting member is its agent. */
    private static List<JsonObject> shops(JsonObject req, List<JsonObject> all) {
        List<JsonObject> out = page(req, all);
        for (int i = 0; i < out.size(); i++) {
            JsonObject r = out.get(i).deepCopy();
            r.addProperty("icon", image);
            r.addProperty("isAgency", agentOf(num(req, "memberNo"), str(r, "shopId")) ? 1 : 0);
            r.remove("shops");
            out.set(i, r);
        }
        return out;
    }

    private static JsonArray membersOf(String shopId) {
        JsonArray out = new JsonArray();
        for (JsonObject m : rows("superMembers")) {
            boolean in = false;
            for (JsonElement id : m.getAsJsonArray("shops")) in |= id.getAsString().equals(shopId);
            if (!in) continue;
            JsonObject row = new JsonObject();
            for (String f : new String[] {"memberNo", "nickname", "signature", "memberLvl"}) row.add(f, m.get(f));
            row.addProperty("photoUrl", image);
            out.add(row);
        }
        return out;
    }
}
