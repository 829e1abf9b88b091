/*
 * Each route reads its request fields, filters the named collections kept by StubServer through
 * select and eq, and answers either every match or one page of them through paged. In paged, a
 * page number below 1 counts as 1, and a page past the end gives empty data while recordsTotal
 * still counts every match. State lives in those shared lists, so writes such as a rating's
 * remark, a news item's readCount or an entry added by store show up in later answers. eq never
 * matches a null value, so a missing identifier selects nothing.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.function.Predicate;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Routes of the server stand-in for the home tab: messages, the signed doctor, family members,
 * doctor ratings, the health record (status, follow-up records and tasks, referrals), the
 * interaction platform, and the info server's notices, news and news reads.
 *
 * Collections (hospital side, from data/home.json): "messages" {huanxinId, type, title, createdAt,
 * content}, "signs" {huanxinId, doctor, signEndTime, isFriend, packageName}, "families" {huanxinId,
 * name, account, relation}, "ratings" {id, heleNum, doctorName, createdAt, content, remark: 0 until
 * rated}, "diagnoses" {huanxinId, diagnose}, "followupRecords" and "followupTasks" {huanxinId, ...},
 * "referrals" {userCode, ...}, "interactions" {id, type (1 rate, else sign up), title, content, time},
 * "hotlines" {type, phone}, "news" {id, type, title, content, path, readCount}; a news page is served at
 * info/news/page/<id>, and the notices and messages carry that URL. Written by the
 * app: "interactionRatings", "interactionSignups", "newsReads". Lists are paged by page, 15 a page.
 */
class HomeRoutes {
    static final int PAGE = 15;

    static void register(StubServer s) {
        s.route("talk/msg/list", req -> {
            for (Object o : s.list("messages")) {
                JSONObject content = ((JSONObject) o).getJSONObject("content");
                if (content.containsKey("announceId")) content.put("url", s.baseUrl() + "info/news/page/" + content.getString("announceId"));
            }
            return paged(s, "messages", req, o -> eq(o, "huanxinId", req.get("huanxinId")));
        });
        s.route("talk/member/signDoctor", req -> {
            JSONObject sign = s.find("signs", "huanxinId", req.get("huanxinId"));
            JSONObject doctor = sign == null ? null : s.find("users", "huanxinId", sign.getString("doctor"));
            if (doctor == null) return Reply.fail(404, "您还没有签约医生");
            JSONObject d = new JSONObject(true);
            d.put("name", doctor.getString("name"));
            d.put("avatar", doctor.getJSONObject("doctor").getString("avatar"));
            d.put("isFriend", sign.getString("isFriend"));
            d.put("signEndTime", sign.getString("signEndTime"));
            d.put("huanxinId", doctor.getString("huanxinId"));
            d.put("doctor", doctor.getJSONObject("doctor"));
            JSONObject data = new JSONObject();
            data.put("signDoctor", d);
            return Reply.ok(data);
        });
        s.route("talk/member/familyMembers", req -> Reply.ok(select(s, "families", o -> eq(o, "huanxinId", req.get("huanxinId")))));
        s.route("talk/doctorRating/list", req -> {
            boolean done = "ALREADY".equals(req.get("type"));
            return paged(s, "ratings", req, o -> eq(o, "heleNum", req.get("heleNum")) && (o.getFloatValue("remark") > 0) == done);
        });
        s.route("talk/doctorRating/join", req -> {
            JSONObject rating = s.find("ratings", "id", req.get("id"));
            float remark = Float.parseFloat(req.get("remark", "0"));
            if (rating == null) return Reply.fail(404, "没有这条咨询记录");
            if (rating.getFloatValue("remark") > 0) return Reply.fail(400, "您已评价过");
            if (remark <= 0 || remark > 5) return Reply.fail(400, "请选择1到5分");
            rating.put("remark", remark);
            return Reply.ok(rating);
        });
        s.route("talk/member/status", req -> {
            String id = req.get("huanxinId");
            JSONObject user = s.find("users", "huanxinId", id);
            if (user == null) return Reply.fail(404, "用户不存在");
            JSONObject sign = s.find("signs", "huanxinId", id);
            JSONObject diagnosis = s.find("diagnoses", "huanxinId", id);
            String avatar = user.getJSONObject("patient") == null ? "" : user.getJSONObject("patient").getString("avatar");
            int records = select(s, "followupRecords", o -> eq(o, "huanxinId", id)).size();
            JSONObject d = new JSONObject(true);
            d.put("name", user.getString("name"));
            d.put("sex", user.getString("gender"));
            d.put("age", user.getInteger("age"));
            d.put("diagnose", diagnosis == null ? "" : diagnosis.getString("diagnose"));
            d.put("followUpAlready", records);
            d.put("followUpTotal", records + select(s, "followupTasks", o -> eq(o, "huanxinId", id)).size());
            d.put("transferCount", select(s, "referrals", o -> eq(o, "userCode", id.substring(2))).size());
            d.put("packageName", sign == null ? "" : sign.getString("packageName"));
            d.put("packageOverdue", sign == null ? "" : sign.getString("signEndTime"));
            d.put("memberAvatar", avatar != null && avatar.startsWith("http") ? avatar : "");
            return Reply.ok(d);
        });
        s.route("talk/followup/record/list", req -> paged(s, "followupRecords", req, o -> eq(o, "huanxinId", req.get("huanxinId"))));
        s.route("talk/followup/task/list", req -> paged(s, "followupTasks", req, o -> eq(o, "huanxinId", req.get("huanxinId"))));
        s.route("talk/referral/getListByMember", req -> paged(s, "referrals", req, o -> eq(o, "userCode", req.get("userCode"))));

        s.route("talk/interaction/list", req -> {
            String heleNum = req.get("heleNum");
            JSONArray data = new JSONArray();
            for (Object o : s.list("interactions")) {
                JSONObject item = (JSONObject) ((JSONObject) o).clone();
                item.put("isEvaluation", done(s, "interactionRatings", heleNum, item) ? 1 : 0);
                item.put("signUp", done(s, "interactionSignups", heleNum, item) ? 1 : 0);
                data.add(item);
            }
            return Reply.ok(data);
        });
        s.route("talk/interaction/satisfaction/join", req -> {
            JSONObject item = s.find("interactions", "id", req.get("id"));
            int satisfaction = req.getInt("satisfaction", 0);
            if (item == null || item.getIntValue("type") != 1) return Reply.fail(404, "没有这项服务");
            if (satisfaction < 1 || satisfaction > 5) return Reply.fail(400, "请选择1到5分");
            if (done(s, "interactionRatings", req.get("heleNum"), item)) return Reply.fail(400, "您已评价过");
            return Reply.ok(store(s, "interactionRatings", req, "satisfaction", "contents"));
        });
        s.route("talk/interaction/activity/join", req -> {
            JSONObject item = s.find("interactions", "id", req.get("id"));
            if (item == null || item.getIntValue("type") == 1) return Reply.fail(404, "没有这项活动");
            if (req.getInt("peopleNum", 0) < 1 || req.get("signup", "").trim().isEmpty()) return Reply.fail(400, "报名信息不完整");
            if (done(s, "interactionSignups", req.get("heleNum"), item)) return Reply.fail(400, "您已报名");
            return Reply.ok(store(s, "interactionSignups", req, "peopleNum", "signup"));
        });

        s.route("info/alertsServlet", req -> {
            String type = req.get("type", "");
            JSONArray notice = new JSONArray();
            for (Object o : s.list("hotlines")) {
                if (eq((JSONObject) o, "type", type)) notice.add(((JSONObject) o).getString("phone"));
            }
            for (Object o : select(s, "news", o -> eq(o, "type", type))) {
                JSONObject news = (JSONObject) ((JSONObject) o).clone();
                news.put("url", s.baseUrl() + "info/news/page/" + news.getString("id"));
                notice.add(news);
            }
            JSONObject reply = new JSONObject(true);
            reply.put("status", 200);
            reply.put("notice", notice);
            return Reply.json(reply);
        });
        s.route("info/news/page/*", req -> {
            JSONObject news = s.find("news", "id", req.path.substring(req.path.lastIndexOf('/') + 1));
            if (news == null) return Reply.fail(404, "资讯不存在");
            Reply page = Reply.text("<html><head><meta charset=\"utf-8\"><title>" + news.getString("title") + "</title></head><body><h3>"
                    + news.getString("title") + "</h3><p>" + news.getString("content") + "</p></body></html>");
            page.type = "text/html; charset=utf-8";
            return page;
        });
        s.route("info/news/read", req -> {
            JSONObject news = s.find("news", "id", req.get("announceId"));
            if (news == null) return Reply.fail(404, "资讯不存在");
            JSONObject read = new JSONObject(true);
            for (String k : new String[]{"heleNum", "announceId", "identity", "readTime"}) read.put(k, req.get(k));
            s.list("newsReads").add(read);
            news.put("readCount", news.getIntValue("readCount") + 1);
            return Reply.ok(read);
        });
    }

    private static boolean eq(JSONObject o, String field, String value) {
        return value != null && value.equals(o.getString(field));
    }

    private static JSONArray select(StubServer s, String name, Predicate<JSONObject> keep) {
        JSONArray out = new JSONArray();
        for (Object o : s.list(name)) {
            if (keep.test((JSONObject) o)) out.add(o);
        }
        return out;
    }

    /** Page page (from 1) of the matching items, with recordsTotal = how many match. */
    private static Reply paged(StubServer s, String name, Req req, Predicate<JSONObject> keep) {
        JSONArray all = select(s, name, keep);
        int from = (Math.max(req.getInt("page", 1), 1) - 1) * PAGE;
        JSONObject reply = new JSONObject(true);
        reply.put("status", 200);
        reply.put("msg", "ok");
        reply.put("recordsTotal", all.size());
        reply.put("data", new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()))));
        return Reply.json(reply);
    }

    private static boolean done(StubServer s, String name, String heleNum, JSONObject item) {
        return !select(s, name, o -> eq(o, "heleNum", heleNum) && eq(o, "id", item.getString("id"))).isEmpty();
    }

    private static JSONObject store(StubServer s, String name, Req req, String... fields) {
        JSONObject entry = new JSONObject(true);
        entry.put("heleNum", req.get("heleNum"));
        entry.put("id", req.get("id"));
        for (String f : fields) entry.put(f, req.get(f));
        s.list(name).add(entry);
        return entry;
    }
}
