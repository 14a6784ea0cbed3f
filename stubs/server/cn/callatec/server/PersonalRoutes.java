/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Personal screens. */
package cn.callatec.server;

import static cn.callatec.server.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PersonalRoutes {
    private static final String[] PROFILE = {"realName", "nickname", "phone", "signature", "photoUrl", "province", "city", "regions", "sex"};
    private static final String[] ADDRESS = {"customAddrUser", "customAddrPhone", "customAddrSheng", "customAddrShi", "customAddrQu", "customAddrDes", "customAddrZipcode"};

    private PersonalRoutes() {}

    static void register(BackendServer s) {
        s.on("/user/get", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            JsonObject o = ok();
            for (String f : PROFILE) o.addProperty(f, m.has(f) ? str(m, f) : "");
            if (m.has("memberAccount")) o.add("memberAccount", m.get("memberAccount"));
            o.add("customAddrs", m.has("customAddrs") ? m.get("customAddrs") : new JsonArray());
            return o;
        });
        s.on("/user/save", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            for (String f : PROFILE) {
                if (req.has(f) && !f.equals("phone") && !f.equals("photoUrl")) m.addProperty(f, str(req, f));
            }
            return ok();
        });
        s.on("/user/changephone", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            String phone = str(req, "phone");
            JsonObject owner = s.memberByPhone(phone);
            if (owner != null && owner != m) return fail("4002");
            if (!s.checkCode(phone, str(req, "authCode"))) return fail("4003");
            m.addProperty("phone", phone);
            return ok();
        });
        s.on("/user/account/save", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            if (!s.checkCode(str(m, "phone"), str(req, "authCode"))) return fail("4001");
            JsonObject a = new JsonObject();
            for (String f : new String[] {"accountId", "accountName", "bankCode"}) a.addProperty(f, str(req, f));
            a.addProperty("accountType", num(req, "accountType"));
            m.add("memberAccount", a);
            return ok();
        });
        s.on("/image/upload", req -> {
            JsonObject m = s.member(req);
            if (m == null || str(req, "filedata") == null) return fail("3000");
            String url = s.saveImage(str(req, "filedata"), str(req, "fileName"));
            m.addProperty("photoUrl", url);
            JsonObject o = ok();
            o.addProperty("photoUrl", url);
            return o;
        });
        s.on("/address/save", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            if (!m.has("customAddrs")) m.add("customAddrs", new JsonArray());
            JsonArray addrs = m.getAsJsonArray("customAddrs");
            JsonObject a = find(addrs, str(req, "customAddrId"));
            if (a == null) {
                a = new JsonObject();
                a.addProperty("customAddrId", String.valueOf(s.nextId()));
                addrs.add(a);
            }
            int type = num(req, "customAddrType");
            if (type == 1) {
                for (JsonElement e : addrs) e.getAsJsonObject().addProperty("customAddrType", 0);
            }
            for (String f : ADDRESS) a.addProperty(f, req.has(f) ? str(req, f) : "");
            a.addProperty("customAddrType", type);
            return ok();
        });
        s.on("/address/del", req -> {
            JsonObject m = s.member(req);
            if (m == null || !m.has("customAddrs")) return fail("3000");
            JsonArray addrs = m.getAsJsonArray("customAddrs");
            JsonObject a = find(addrs, str(req, "customAddrId"));
            if (a == null) return fail("3000");
            addrs.remove(a);
            return ok();
        });
    }

    private static JsonObject find(JsonArray addrs, String id) {
        for (JsonElement e : addrs) {
            if (e.getAsJsonObject().get("customAddrId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }
}
