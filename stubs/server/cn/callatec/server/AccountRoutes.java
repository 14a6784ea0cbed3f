/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Account screens
 * (codes, registration, login, passwords, WeChat binding, e-mail, version, feedback) and the member's shop mall page. */
package cn.callatec.server;

import static cn.callatec.server.BackendServer.fail;
import static cn.callatec.server.BackendServer.num;
import static cn.callatec.server.BackendServer.ok;
import static cn.callatec.server.BackendServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class AccountRoutes {
    private static final Pattern PHONE = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final JsonObject DATA = BackendServer.seed("account");

    /** The app version the server offers (account.json); tests may set another to see the update offer. */
    public static volatile String version = str(DATA, "version");
    /** Feedback received by /system/feedback: {memberNo, content}. */
    static final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();

    private AccountRoutes() {}

    private static boolean phoneOk(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    private static JsonObject loginFields(JsonObject m, String... more) {
        JsonObject o = ok();
        for (String f : new String[] {"memberNo", "username", "password", "openStatus", "memberBg", "realName"}) {
            o.add(f, m.get(f));
        }
        for (String f : more) {
            o.add(f, m.get(f));
        }
        return o;
    }

    private static JsonObject byOpenId(BackendServer s, String openId) {
        for (JsonObject m : s.members.values()) {
            if (openId != null && openId.equals(str(m, "openId"))) return m;
        }
        return null;
    }

    static void register(BackendServer s) {
        s.on("/user/sendmsm", req -> {
            String phone = str(req, "phone");
            if (!phoneOk(phone)) return fail("4001");
            if (s.memberByPhone(phone) != null) return fail("4002");
            s.sendCode(phone);
            return ok();
        });
        s.on("/user/sendmsmreged", req -> {
            String phone = str(req, "phone");
            if (!phoneOk(phone) || s.memberByPhone(phone) == null) return fail("4001");
            s.sendCode(phone);
            return ok();
        });
        s.on("/user/bindphone", req -> {
            String phone = str(req, "phone");
            if (!phoneOk(phone)) return fail("4001");
            if (s.memberByPhone(phone) != null) return fail("4002");
            if (!s.checkCode(phone, str(req, "authCode"))) return fail("4003");
            s.register(phone, str(req, "pwd"));
            return ok();
        });
        s.on("/user/infobyphone", req -> {
            JsonObject m = s.memberByPhone(str(req, "phone"));
            if (!req.has("pwd")) {
                if (m == null) return fail("3000");
                JsonObject o = ok();
                o.add("photoUrl", m.get("photoUrl"));
                o.add("nickname", m.get("nickname"));
                return o;
            }
            if (m == null) return fail("4000");
            return str(req, "pwd").equals(str(m, "pwd")) ? ok() : fail("4001");
        });
        s.on("/user/login", req -> {
            JsonObject m = s.memberByPhone(str(req, "loginName"));
            if (m == null) return fail("4000");
            if (!str(m, "pwd").equals(str(req, "pwd"))) return fail("4001");
            return loginFields(m);
        });
        s.on("/user/pwdreset", req -> {
            String phone = str(req, "phone");
            JsonObject m = s.memberByPhone(phone);
            if (m == null) return fail("4001");
            if (!s.checkCode(phone, str(req, "authCode"))) return fail("4002");
            m.addProperty("pwd", str(req, "pwd"));
            return ok();
        });
        s.on("/user/weixin/login", req -> {
            JsonObject m = byOpenId(s, str(req, "openId"));
            return m == null ? fail("4000") : loginFields(m, "photoUrl", "pwd");
        });
        s.on("/user/weixin/sms", req -> {
            String phone = str(req, "phone");
            if (!phoneOk(phone)) return fail("4001");
            if (byOpenId(s, str(req, "openId")) != null) return fail("4003");
            s.sendCode(phone);
            // a member's phone: the code is sent, with the warning the screen shows for 4002
            return s.memberByPhone(phone) != null ? fail("4002") : ok();
        });
        s.on("/user/weixin/binding", req -> {
            String phone = str(req, "phone");
            String openId = str(req, "openId");
            if (!phoneOk(phone)) return fail("4001");
            if (!s.checkCode(phone, str(req, "authCode"))) return fail("4003");
            JsonObject m = s.memberByPhone(phone);
            if (openId == null || openId.isEmpty() || byOpenId(s, openId) != null
                    || (m != null && m.has("openId"))) return fail("4002");
            if (m == null) {
                m = s.register(phone, "");
                String nickname = str(req, "nickname");
                if (nickname != null) m.addProperty("nickname", nickname);
            }
            m.addProperty("openId", openId);
            return ok();
        });
        s.on("/user/email/auth", req -> {
            JsonObject m = s.member(req);
            String email = str(req, "email");
            if (m == null || email == null || !EMAIL.matcher(email).matches()) return fail("4001");
            if (emailOwner(s, email) != null && emailOwner(s, email) != m) return fail("4002");
            s.sendCode(email);
            return ok();
        });
        s.on("/user/email/save", req -> {
            JsonObject m = s.member(req);
            String email = str(req, "email");
            if (m == null) return fail("3000");
            if (emailOwner(s, email) != null && emailOwner(s, email) != m) return fail("4001");
            if (!s.checkCode(email, str(req, "authCode"))) return fail("4002");
            m.addProperty("email", email);
            return ok();
        });
        s.on("/user/superMember/openStatus", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            m.addProperty("openStatus", num(req, "status"));
            return ok();
        });
        s.on("/system/version/android", req -> {
            JsonObject o = ok();
            o.addProperty("version", version);
            o.add("url", DATA.get("url"));
            return o;
        });
        s.on("/system/feedback", req -> {
            String content = str(req, "content");
            if (content == null || content.trim().isEmpty()) return fail("3000");
            JsonObject f = new JsonObject();
            f.addProperty("memberNo", num(req, "memberNo"));
            f.addProperty("content", content);
            feedbacks.add(f);
            return ok();
        });
        // MyShopMallWebFragment: the member's shop mall, /shopmall/{memberNo}
        s.page("/shopmall/", rest -> {
            JsonObject m = s.members.get(rest.matches("\\d+") ? Integer.parseInt(rest) : 0);
            StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我的微商</title></head><body>");
            if (m == null) {
                return b.append("<p>店铺不存在</p></body></html>").toString();
            }
            String name = str(m, "nickname").isEmpty() ? str(m, "phone") : str(m, "nickname");
            b.append("<h2>").append(esc(name)).append("的微商</h2><ul>");
            int n = 0;
            Set<String> agent = WelifeRoutes.AGENTS.get(num(m, "memberNo"));
            for (JsonElement e : BackendServer.seed("welife").getAsJsonArray("shops")) {
                JsonObject shop = e.getAsJsonObject();
                if (agent == null || !agent.contains(str(shop, "shopId"))) continue;
                b.append("<li>").append(esc(str(shop, "shopName"))).append(" - ").append(esc(str(shop, "comms"))).append("</li>");
                n++;
            }
            if (n == 0) b.append("<li>还没有代理的店铺</li>");
            return b.append("</ul></body></html>").toString();
        });
    }

    private static JsonObject emailOwner(BackendServer s, String email) {
        for (JsonObject m : s.members.values()) {
            if (email != null && email.equals(str(m, "email"))) return m;
        }
        return null;
    }

    private static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
