/* TEMPORARY scratch (personal helper), deleted before the report. */
package cn.callatec.server;

import static cn.callatec.server.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PersonalScratchRoutes {
    public static void install() {
        BackendServer s = BackendServer.start();
        s.on("/user/get", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            JsonObject o = ok();
            for (String f : new String[] {"realName", "nickname", "phone", "signature", "photoUrl", "province", "city", "sex"}) o.addProperty(f, str(m, f));
            if (m.has("acct")) o.add("memberAccount", m.get("acct"));
            o.add("customAddrs", m.has("addrs") ? m.get("addrs") : new JsonArray());
            return o;
        });
        s.on("/user/save", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            for (String f : new String[] {"realName", "nickname", "signature", "sex", "province", "city", "regions"}) if (req.has(f)) m.addProperty(f, str(req, f));
            return ok();
        });
        s.on("/user/changephone", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            if (!s.checkCode(str(req, "phone"), str(req, "authCode"))) return fail("4003");
            m.addProperty("phone", str(req, "phone"));
            return ok();
        });
        s.on("/user/account/save", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            if (!s.checkCode(str(m, "phone"), str(req, "authCode"))) return fail("4001");
            JsonObject a = new JsonObject();
            a.addProperty("accountId", str(req, "accountId"));
            a.addProperty("accountName", str(req, "accountName"));
            a.addProperty("bankCode", str(req, "bankCode"));
            a.addProperty("accountType", num(req, "accountType"));
            m.add("acct", a);
            return ok();
        });
        s.on("/image/upload", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            String url = s.saveImage(str(req, "filedata"), str(req, "fileName"));
            m.addProperty("photoUrl", url);
            JsonObject o = ok();
            o.addProperty("photoUrl", url);
            return o;
        });
        s.on("/address/save", req -> {
            JsonObject m = s.member(req);
            if (m == null) return fail("3000");
            if (!m.has("addrs")) m.add("addrs", new JsonArray());
            JsonArray arr = m.getAsJsonArray("addrs");
            JsonObject a = null;
            for (JsonElement e : arr) if (e.getAsJsonObject().get("customAddrId").getAsString().equals(str(req, "customAddrId"))) a = e.getAsJsonObject();
            if (a == null) { a = new JsonObject(); a.addProperty("customAddrId", String.valueOf(s.nextId())); arr.add(a); }
            for (String f : new String[] {"customAddrUser", "customAddrPhone", "customAddrSheng", "customAddrShi", "customAddrQu", "customAddrDes", "customAddrZipcode"}) a.addProperty(f, str(req, f));
            a.addProperty("customAddrType", num(req, "customAddrType"));
            return ok();
        });
        s.on("/address/del", req -> {
            JsonObject m = s.member(req);
            if (m == null || !m.has("addrs")) return fail("3000");
            JsonArray arr = m.getAsJsonArray("addrs");
            for (int i = 0; i < arr.size(); i++) if (arr.get(i).getAsJsonObject().get("customAddrId").getAsString().equals(str(req, "customAddrId"))) arr.remove(i);
            return ok();
        });
    }
}
