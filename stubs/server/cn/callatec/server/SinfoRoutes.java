/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Sinfo screens:
 * the posts feed, publishing, comments, adopting, deleting, a member's posts, the seller check and the
 * quote library (shops, goods, knowledge). Starting data: sinfo.json (images, shops, goods, knowledge,
 * authors registered as members, posts). A member owns a shop when its member object holds "shopId". */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

final class SinfoRoutes {
    private static final JsonObject DATA = BackendServer.seed("sinfo");
    private static final int PAGE = 20;

    /** Posts: {countSInforId, memberNo (I), inforReleCont, inforReleTime, inforReleAddr, inforReleImgs,
     *  inforQuoteList, openType "0" all / "1" the author and those the author follows, adoptTimes (I), adoptedBy [memberNo], discInfo}. */
    static final List<JsonObject> posts = new CopyOnWriteArrayList<>();
    /** Library rows with image names turned into URLs. */
    static final List<JsonObject> shops = new ArrayList<>(), comms = new ArrayList<>(), knows = new ArrayList<>();

    private SinfoRoutes() {}

    static void register(BackendServer s) {
        load(s);
        s.on("/sinfor/infolist", req -> list(s, req, p -> true));
        s.on("/member/infolist", req -> {
            int target = req.has("reMemberNo") ? num(req, "reMemberNo") : num(req, "memberNo");
            return list(s, req, p -> num(p, "memberNo") == target);
        });
        s.on("/sinfor/set", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("4000");
            String cont = str(req, "inforReleCont"), title = str(req, "inforQuoteTitle"), data = str(req, "filedata");
            if (empty(cont) && empty(title) && empty(data)) return fail("4001");
            JsonObject p = new JsonObject();
            p.addProperty("countSInforId", "S" + s.nextId());
            p.addProperty("memberNo", num(m, "memberNo"));
            p.addProperty("inforReleCont", cont == null ? "" : cont);
            p.addProperty("inforReleTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            p.addProperty("inforReleAddr", str(req, "inforReleAddr") == null ? "" : str(req, "inforReleAddr"));
            JsonArray imgs = new JsonArray();
            if (!empty(data)) imgs.add(s.saveImage(data, str(req, "fileName")));
            p.add("inforReleImgs", imgs);
            JsonObject quote = new JsonObject();
            if (!empty(title)) {
                quote.addProperty("inforQuoteTitle", title);
                for (String f : new String[] {"inforQuoteImg", "price"}) {
                    if (!empty(str(req, f))) quote.addProperty(f, str(req, f));
                }
            }
            p.add("inforQuoteList", quote);
            p.addProperty("openType", "1".equals(str(req, "openType")) ? "1" : "0");
            p.addProperty("adoptTimes", 0);
            p.add("adoptedBy", new JsonArray());
            p.add("discInfo", new JsonArray());
            posts.add(p);
            JsonObject o = ok();
            o.addProperty("countSInforId", str(p, "countSInforId"));
            return o;
        });
        s.on("/disc/set", req -> {
            JsonObject m = s.member(req);
            JsonObject p = post(str(req, "sinforId"));
            if (m == null) return fail("4000");
            if (p == null) return fail("4001");
            if (empty(str(req, "inforDiscCont"))) return fail("4002");
            JsonObject d = new JsonObject();
            d.addProperty("inforDiscName", name(m));
            d.addProperty("inforDiscCont", str(req, "inforDiscCont"));
            if (!empty(str(req, "inforDiscObj"))) d.addProperty("inforDiscObj", str(req, "inforDiscObj"));
            p.getAsJsonArray("discInfo").add(d);
            JsonObject o = ok();
            o.addProperty("discTimes", String.valueOf(p.getAsJsonArray("discInfo").size()));
            return o;
        });
        s.on("/sinfor/del", req -> posts.remove(post(str(req, "sinforId"))) ? ok() : fail("4001"));
        s.on("/sinfor/adopt/set", req -> {
            JsonObject p = post(str(req, "recSinforId"));
            if (p == null) return fail("4001");
            // The adopted post's author receives the adoption: recMemberNo and recShopId must name them.
            JsonObject author = s.members.get(num(p, "memberNo"));
            if (num(req, "recMemberNo") != num(p, "memberNo") || !Objects.equals(str(req, "recShopId"), str(author, "shopId"))) return fail("4002");
            int no = num(req, "memberNo");
            JsonArray by = p.getAsJsonArray("adoptedBy");
            if (no != 0 && !contains(by, no)) {
                by.add(no);
                p.addProperty("adoptTimes", num(p, "adoptTimes") + 1);
            }
            JsonObject o = ok();
            o.addProperty("adoptTimes", String.valueOf(num(p, "adoptTimes")));
            return o;
        });
        s.on("/sinfor/seller/get", req -> {
            JsonObject m = s.member(req);
            JsonObject shop = m == null ? null : find(shops, "shopId", str(m, "shopId"));
            if (shop == null) return fail("4000");
            JsonObject o = ok();
            o.addProperty("shopName", str(shop, "shopname"));
            for (String f : new String[] {"shopIco", "shopdesc", "shopImg"}) o.addProperty(f, str(shop, f));
            return o;
        });
        s.on("/sinfor/shop/sinflist/get", req -> {
            String name = str(req, "shopName");
            return rows("shopList", shops, r -> empty(name) || str(r, "shopname").contains(name.trim()), req,
                    "shopId", "shopname", "shopdesc", "shopIco");
        });
        s.on("/sinfor/comm/list/get", req -> rows("commList", comms, r -> str(r, "shopId").equals(str(req, "shopId")),
                req, "inforQuoteTitle", "price", "inforQuoteImg"));
        s.on("/sinfor/know/list/get", req -> rows("knowList", knows, r -> str(r, "shopId").equals(str(req, "shopId")),
                req, "inforQuoteTitle", "inforQuoteCont", "inforQuoteImg"));
        // The page a post's quote links to (inforQuoteAddr): the quoted item, with its library text when known.
        s.page("/sinfor/quote/", rest -> {
            JsonObject p = post(rest);
            JsonObject q = p == null ? null : p.getAsJsonObject("inforQuoteList");
            if (q == null || !q.has("inforQuoteTitle")) return "<html><body><p>引用不存在</p></body></html>";
            JsonObject item = find(knows, "inforQuoteTitle", str(q, "inforQuoteTitle"));
            if (item == null) item = find(comms, "inforQuoteTitle", str(q, "inforQuoteTitle"));
            return "<html><head><meta charset=\"utf-8\"><title>" + esc(str(q, "inforQuoteTitle")) + "</title></head><body><h3>"
                    + esc(str(q, "inforQuoteTitle")) + "</h3>" + (q.has("inforQuoteImg") ? "<img src=\"" + esc(str(q, "inforQuoteImg")) + "\">" : "")
                    + (q.has("price") ? "<p>¥" + esc(str(q, "price")) + "</p>" : "")
                    + (item != null && item.has("inforQuoteCont") ? "<p>" + esc(str(item, "inforQuoteCont")) + "</p>" : "") + "</body></html>";
        });
    }

    /** The feed rows of the posts the viewer may see that match, newest first, paged by startNum. */
    private static JsonObject list(BackendServer s, JsonObject req, Predicate<JsonObject> match) {
        int viewer = num(req, "memberNo");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : posts) {
            if (match.test(p) && ("0".equals(str(p, "openType")) || num(p, "memberNo") == viewer
                    || follows(num(p, "memberNo"), viewer))) found.add(p);
        }
        found.sort(Comparator.comparing((JsonObject p) -> str(p, "inforReleTime"))
                .thenComparing(p -> Integer.parseInt(str(p, "countSInforId").substring(1))).reversed());
        JsonArray out = new JsonArray();
        int from = Math.max(num(req, "startNum"), 1) - 1;
        for (int i = from; i < found.size() && i < from + PAGE; i++) out.add(row(s, found.get(i), viewer));
        JsonObject o = ok();
        o.add("sinforListinfo", out);
        return o;
    }

    private static JsonObject row(BackendServer s, JsonObject p, int viewer) {
        JsonObject r = new JsonObject();
        for (String f : new String[] {"countSInforId", "inforReleCont", "inforReleTime", "inforReleAddr"}) r.add(f, p.get(f));
        r.add("inforReleImgs", p.get("inforReleImgs").deepCopy());
        JsonObject q = p.getAsJsonObject("inforQuoteList").deepCopy();
        if (q.has("inforQuoteTitle")) q.addProperty("inforQuoteAddr", BackendServer.HOST + "/sinfor/quote/" + str(p, "countSInforId"));
        r.add("inforQuoteList", q);
        JsonObject m = s.members.get(num(p, "memberNo"));
        JsonObject who = new JsonObject();
        who.addProperty("memberNo", str(p, "memberNo"));
        if (m != null) {
            if (!empty(str(m, "shopId"))) who.addProperty("shopId", str(m, "shopId"));
            who.addProperty("photoUrl", str(m, "photoUrl"));
            who.addProperty("backImg", str(m, "memberBg"));
            who.addProperty("sign", str(m, "signature"));
            who.addProperty("nickname", name(m));
            who.addProperty("type", m.has("type") ? str(m, "type") : str(m, "sex"));
            who.addProperty("invitStatu", 0);
            who.addProperty("atteStatu", follows(viewer, num(m, "memberNo")) ? 1 : 0);
        }
        r.add("memberNoList", who);
        r.addProperty("adoptTimes", String.valueOf(num(p, "adoptTimes")));
        r.addProperty("discTimes", String.valueOf(p.getAsJsonArray("discInfo").size()));
        r.add("discInfo", p.get("discInfo").deepCopy());
        return r;
    }

    /** True when member who follows member no (the follows WelifeRoutes keeps for /user/attent). */
    private static boolean follows(int who, int no) {
        return WelifeRoutes.FOLLOWS.getOrDefault(who, Set.of()).contains(no);
    }

    private static JsonObject rows(String key, List<JsonObject> from, Predicate<JsonObject> match, JsonObject req, String... fields) {
        JsonArray out = new JsonArray();
        int start = Math.max(num(req, "startNum"), 1) - 1, n = 0;
        for (JsonObject r : from) {
            if (!match.test(r) || n++ < start || out.size() >= PAGE) continue;
            JsonObject o = new JsonObject();
            for (String f : fields) if (r.has(f)) o.add(f, r.get(f));
            out.add(o);
        }
        JsonObject o = ok();
        o.add(key, out);
        return o;
    }

    private static void load(BackendServer s) {
        Map<String, String> img = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : DATA.getAsJsonObject("images").entrySet()) {
            img.put(e.getKey(), s.saveImage(e.getValue().getAsString(), e.getKey() + ".png"));
        }
        String[] imgFields = {"shopIco", "shopImg", "inforQuoteImg", "photoUrl", "memberBg"};
        Object[][] lib = {{"shops", shops}, {"comms", comms}, {"knows", knows}};
        for (Object[] l : lib) {
            for (JsonElement e : DATA.getAsJsonArray((String) l[0])) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                for (String f : imgFields) if (r.has(f)) r.addProperty(f, img.get(str(r, f)));
                @SuppressWarnings("unchecked") List<JsonObject> to = (List<JsonObject>) l[1];
                to.add(r);
            }
        }
        Map<String, JsonObject> authors = new HashMap<>();
        for (JsonElement e : DATA.getAsJsonArray("authors")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject m = s.register(str(a, "phone"), "seed" + s.nextId());
            for (String f : new String[] {"nickname", "signature", "sex", "shopId", "type"}) if (a.has(f)) m.add(f, a.get(f));
            for (String f : imgFields) if (a.has(f)) m.addProperty(f, img.get(str(a, f)));
            authors.put(str(a, "key"), m);
        }
        for (JsonElement e : DATA.getAsJsonArray("posts")) {
            JsonObject d = e.getAsJsonObject(), p = new JsonObject();
            p.addProperty("countSInforId", "S" + s.nextId());
            p.add("memberNo", authors.get(str(d, "author")).get("memberNo"));
            for (String f : new String[] {"inforReleCont", "inforReleTime", "inforReleAddr"}) p.add(f, d.get(f));
            JsonArray imgs = new JsonArray();
            for (JsonElement i : d.getAsJsonArray("inforReleImgs")) imgs.add(img.get(i.getAsString()));
            p.add("inforReleImgs", imgs);
            JsonObject q = d.has("quote") ? d.getAsJsonObject("quote").deepCopy() : new JsonObject();
            if (q.has("inforQuoteImg")) q.addProperty("inforQuoteImg", img.get(str(q, "inforQuoteImg")));
            p.add("inforQuoteList", q);
            p.addProperty("openType", "0");
            p.addProperty("adoptTimes", num(d, "adopters"));
            p.add("adoptedBy", new JsonArray());
            JsonArray disc = new JsonArray();
            for (JsonElement c : d.getAsJsonArray("discInfo")) {
                JsonObject cd = c.getAsJsonObject(), o = new JsonObject();
                o.addProperty("inforDiscName", name(authors.get(str(cd, "author"))));
                o.add("inforDiscCont", cd.get("inforDiscCont"));
                if (cd.has("to")) o.addProperty("inforDiscObj", name(authors.get(str(cd, "to"))));
                disc.add(o);
            }
            p.add("discInfo", disc);
            posts.add(p);
        }
    }

    private static JsonObject post(String id) {
        return find(posts, "countSInforId", id);
    }

    private static JsonObject find(List<JsonObject> from, String key, String value) {
        for (JsonObject r : from) if (value != null && value.equals(str(r, key))) return r;
        return null;
    }

    private static boolean contains(JsonArray a, int no) {
        for (JsonElement e : a) if (e.getAsInt() == no) return true;
        return false;
    }

    /** The name a member shows under: nickname, else real name, else phone. */
    private static String name(JsonObject m) {
        for (String f : new String[] {"nickname", "realName", "phone"}) if (!empty(str(m, f))) return str(m, f);
        return "";
    }

    private static boolean empty(String t) {
        return t == null || t.trim().isEmpty();
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
