/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Workspace screens. */
package cn.callatec.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.TreeSet;

final class WorkspaceRoutes {
    private WorkspaceRoutes() {}

    static void register(BackendServer s) {
        // The member's contacts: everyone they follow or who follows them (follows are WelifeRoutes.FOLLOWS).
        // type (I): 1 both follow, 2 only the member follows (waiting), 3 only the other follows (+ 关注).
        s.on("/friend/list", req -> {
            int no = BackendServer.num(req, "memberNo");
            if (s.members.get(no) == null) return BackendServer.fail("4000");
            Set<Integer> mine = WelifeRoutes.FOLLOWS.getOrDefault(no, Set.of());
            Set<Integer> others = new TreeSet<>(mine);
            WelifeRoutes.FOLLOWS.forEach((who, followed) -> { if (followed.contains(no)) others.add(who); });
            JsonArray rows = new JsonArray();
            for (int other : others) {
                JsonObject m = s.members.get(other);
                if (other == no || m == null) continue;
                boolean iFollow = mine.contains(other);
                boolean followsMe = WelifeRoutes.FOLLOWS.getOrDefault(other, Set.of()).contains(no);
                JsonObject row = new JsonObject();
                row.addProperty("type", iFollow && followsMe ? 1 : iFollow ? 2 : 3);
                row.addProperty("memberNo", other);
                for (String f : new String[] {"nickname", "realName", "phone", "signature", "photoUrl", "username", "email"}) {
                    String v = BackendServer.str(m, f);
                    if (v != null && !v.isEmpty()) row.addProperty(f, v);
                }
                rows.add(row);
            }
            JsonObject res = BackendServer.ok();
            res.add("friendList", rows);
            return res;
        });
    }
}
