/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Manage screens
 * (organisations, memberships, the job's apps) and the workspace's /relation/company/list. */
package cn.callatec.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ManageRoutes {
    private ManageRoutes() {}

    /** Organisations: {orgId (S), orgName, icon?, location, jobs [{jobId (S), job, org, jobType (I)}]}. */
    static final List<JsonObject> orgs = new CopyOnWriteArrayList<>();
    /** Memberships in joining order: {memberNo (I), orgId, jobId, status (I) 0 waiting for the organisation / 1 accepted}. */
    static final List<JsonObject> memberships = new CopyOnWriteArrayList<>();
    /** App switches per "memberNo/companyId/jobId/appId"; absent means the app's starting status. */
    static final Map<String, Integer> appStatus = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        JsonObject seed = BackendServer.seed("manage");
        for (JsonElement e : seed.getAsJsonArray("orgs")) orgs.add(e.getAsJsonObject());
        JsonArray apps = seed.getAsJsonArray("apps");
        JsonObject creatorJob = seed.getAsJsonObject("creatorJob");

        s.on("/manage/memberJob/list", req -> {
            JsonArray rows = new JsonArray();
            for (JsonObject m : memberships) {
                if (m.get("memberNo").getAsInt() != BackendServer.num(req, "memberNo")) continue;
                JsonObject org = org(m.get("orgId").getAsString());
                JsonObject job = job(org, m.get("jobId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("company", org.get("orgName").getAsString());
                row.addProperty("job", job.get("job").getAsString());
                row.addProperty("org", job.get("org").getAsString());
                if (org.has("icon")) row.addProperty("icon", org.get("icon").getAsString());
                row.addProperty("jobType", job.get("jobType").getAsInt());
                row.addProperty("companyId", org.get("orgId").getAsString());
                row.addProperty("jobId", job.get("jobId").getAsString());
                row.addProperty("status", m.get("status").getAsInt());
                rows.add(row);
            }
            JsonObject res = BackendServer.ok();
            res.add("memberList", rows);
            return res;
        });

        s.on("/manage/org/search", req -> {
            String name = BackendServer.str(req, "orgName");
            JsonArray rows = new JsonArray();
            int start = Math.max(1, BackendServer.num(req, "startNum")), n = 0;
            for (JsonObject org : orgs) {
                if (name == null || name.trim().isEmpty() || !org.get("orgName").getAsString().contains(name.trim())) continue;
                if (++n < start || n >= start + 20) continue;
                JsonObject row = new JsonObject();
                for (String f : new String[] {"orgId", "orgName", "icon", "location"}) {
                    if (org.has(f)) row.add(f, org.get(f));
                }
                rows.add(row);
            }
            JsonObject res = BackendServer.ok();
            res.add("orgList", rows);
            return res;
        });

        s.on("/manage/org/info", req -> {
            JsonObject org = org(BackendServer.str(req, "orgId"));
            if (org == null) return BackendServer.fail("4001");
            JsonArray rows = new JsonArray();
            for (JsonElement e : org.getAsJsonArray("jobs")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("jobType");
                rows.add(row);
            }
            JsonObject res = BackendServer.ok();
            res.add("jobList", rows);
            return res;
        });

        s.on("/manage/org/join", req -> {
            JsonObject org = org(BackendServer.str(req, "orgId"));
            String jobId = BackendServer.str(req, "jobId");
            if (s.member(req) == null || org == null || job(org, jobId) == null) return BackendServer.fail("4001");
            synchronized (memberships) {
                if (membership(BackendServer.num(req, "memberNo"), org, jobId) != null) return BackendServer.fail("4002");
                addMembership(BackendServer.num(req, "memberNo"), org, jobId, 0);
            }
            return BackendServer.ok();
        });

        s.on("/manage/org/create", req -> {
            String name = BackendServer.str(req, "orgName");
            if (s.member(req) == null || name == null || name.trim().isEmpty()) return BackendServer.fail("4001");
            synchronized (orgs) {
                for (JsonObject o : orgs) {
                    if (o.get("orgName").getAsString().equals(name.trim())) return BackendServer.fail("4002");
                }
                JsonObject org = new JsonObject();
                org.addProperty("orgId", String.valueOf(s.nextId()));
                org.addProperty("orgName", name.trim());
                String data = BackendServer.str(req, "filedata");
                if (data != null && !data.isEmpty()) org.addProperty("icon", s.saveImage(data, BackendServer.str(req, "fileName")));
                String location = BackendServer.str(req, "location");
                org.addProperty("location", location == null ? "" : location);
                JsonObject job = creatorJob.deepCopy();
                job.addProperty("jobId", String.valueOf(s.nextId()));
                JsonArray jobs = new JsonArray();
                jobs.add(job);
                org.add("jobs", jobs);
                orgs.add(org);
                addMembership(BackendServer.num(req, "memberNo"), org, job.get("jobId").getAsString(), 1);
            }
            return BackendServer.ok();
        });

        s.on("/manage/app/list", req -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : apps) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                Integer st = appStatus.get(appKey(req, row.get("appId").getAsString()));
                if (st != null) row.addProperty("status", st);
                rows.add(row);
            }
            JsonObject res = BackendServer.ok();
            res.add("appList", rows);
            return res;
        });

        s.on("/manage/app/open", req -> {
            String appId = BackendServer.str(req, "appId");
            boolean known = false;
            for (JsonElement e : apps) known |= e.getAsJsonObject().get("appId").getAsString().equals(appId);
            if (s.member(req) == null || !known) return BackendServer.fail("4001");
            appStatus.put(appKey(req, appId), BackendServer.num(req, "status"));
            return BackendServer.ok();
        });

        s.on("/relation/company/list", req -> {
            int no = BackendServer.num(req, "memberNo");
            JsonArray rows = new JsonArray();
            for (JsonObject org : orgs) {
                boolean mine = false;
                JsonArray people = new JsonArray();
                for (JsonObject m : memberships) {
                    if (!m.get("orgId").getAsString().equals(org.get("orgId").getAsString()) || m.get("status").getAsInt() != 1) continue;
                    mine |= m.get("memberNo").getAsInt() == no;
                    JsonObject member = s.members.get(m.get("memberNo").getAsInt());
                    JsonObject job = job(org, m.get("jobId").getAsString());
                    JsonObject p = new JsonObject();
                    p.addProperty("memberNo", m.get("memberNo").getAsInt());
                    String realName = member == null ? "" : BackendServer.str(member, "realName");
                    p.addProperty("name", realName == null || realName.isEmpty() ? (member == null ? "" : BackendServer.str(member, "nickname")) : realName);
                    String photo = member == null ? null : BackendServer.str(member, "photoUrl");
                    if (photo != null && !photo.isEmpty()) p.addProperty("photoUrl", photo);
                    p.addProperty("company", org.get("orgName").getAsString());
                    p.addProperty("org", job.get("org").getAsString());
                    p.addProperty("job", job.get("job").getAsString());
                    p.addProperty("jobType", job.get("jobType").getAsInt());
                    people.add(p);
                }
                if (!mine) continue;
                JsonObject row = new JsonObject();
                row.addProperty("companyId", org.get("orgId").getAsString());
                row.addProperty("company", org.get("orgName").getAsString());
                if (org.has("icon")) row.add("icon", org.get("icon"));
                row.add("memberList", people);
                rows.add(row);
            }
            JsonObject res = BackendServer.ok();
            res.add("companyList", rows);
            return res;
        });
    }

    static JsonObject org(String orgId) {
        for (JsonObject o : orgs) {
            if (o.get("orgId").getAsString().equals(orgId)) return o;
        }
        return null;
    }

    static JsonObject job(JsonObject org, String jobId) {
        if (org == null) return null;
        for (JsonElement e : org.getAsJsonArray("jobs")) {
            if (e.getAsJsonObject().get("jobId").getAsString().equals(jobId)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject membership(int memberNo, JsonObject org, String jobId) {
        for (JsonObject m : memberships) {
            if (m.get("memberNo").getAsInt() == memberNo && m.get("orgId").getAsString().equals(org.get("orgId").getAsString())
                    && m.get("jobId").getAsString().equals(jobId)) return m;
        }
        return null;
    }

    private static void addMembership(int memberNo, JsonObject org, String jobId, int status) {
        JsonObject m = new JsonObject();
        m.addProperty("memberNo", memberNo);
        m.addProperty("orgId", org.get("orgId").getAsString());
        m.addProperty("jobId", jobId);
        m.addProperty("status", status);
        memberships.add(m);
    }

    private static String appKey(JsonObject req, String appId) {
        return BackendServer.num(req, "memberNo") + "/" + BackendServer.str(req, "companyId") + "/" + BackendServer.str(req, "jobId") + "/" + appId;
    }
}
