package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the server stand-in for the respiratory monitoring (spirometer results).
 *
 * Collection "smartone": one object per uploaded result {id, code, userCode (the patient's huanxinId),
 * pef, targetPEF, fev1, targetFEV1, measureTime "yyyy-MM-dd HH:mm", createdTime, updatedTime, status,
 * fromWhere}. Every route checks that huanxinId names a known user.
 */
class SmartoneRoutes {
    private static final int PAGE_SIZE = 10;
    private static int nextId = 1;

    static void register(StubServer s) {
        s.route("talk/postSmartone", req -> {
            String user = req.get("huanxinId");
            if (!known(s, user)) return StubServer.Reply.fail(401, "用户不存在");
            Date measured = parse(req.get("measureTime"));
            if (measured == null || number(req.get("pef")) == null || number(req.get("fev1")) == null) {
                return StubServer.Reply.fail(400, "数据不完整");
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONObject r = new JSONObject(true);
            int id = nextId++;
            r.put("id", id);
            r.put("code", "SO" + id);
            r.put("userCode", user);
            r.put("pef", req.get("pef"));
            r.put("targetPEF", req.get("targetPEF"));
            r.put("fev1", req.get("fev1"));
            r.put("targetFEV1", req.get("targetFEV1"));
            r.put("measureTime", req.get("measureTime"));
            r.put("createdTime", now);
            r.put("updatedTime", now);
            r.put("status", 1);
            r.put("fromWhere", "app");
            s.list("smartone").add(r);
            return StubServer.Reply.ok(r);
        });
        // The user's results, newest first, PAGE_SIZE a page; page is 0-based.
        s.route("talk/getMemberList", req -> {
            String user = req.get("huanxinId");
            if (!known(s, user)) return StubServer.Reply.fail(401, "用户不存在");
            List<JSONObject> mine = results(s, user);
            java.util.Collections.reverse(mine);
            int page = Math.max(0, req.getInt("page", 0));
            JSONArray data = new JSONArray();
            for (int i = page * PAGE_SIZE; i < mine.size() && i < (page + 1) * PAGE_SIZE; i++) data.add(mine.get(i));
            JSONObject o = new JSONObject(true);
            o.put("status", 200);
            o.put("msg", "ok");
            o.put("recordsTotal", mine.size());
            o.put("data", data);
            return StubServer.Reply.json(o);
        });
        s.route("talk/getSmartone", req -> {
            String user = req.get("huanxinId");
            String period = req.get("period", "");
            JSONObject o = new JSONObject(true);
            if (!known(s, user) || !period.matches("day|week|month|year")) {
                o.put("status", 400);
                o.put("state", 1);
                o.put("msg", "参数错误");
                return StubServer.Reply.json(o);
            }
            o.put("status", 200);
            o.put("state", 0);
            o.put("msg", "ok");
            o.put("data", series(results(s, user), period, new Date()));
            return StubServer.Reply.json(o);
        });
        // Deletes one of the user's results; {"status":0} when deleted.
        s.route("talk/getSmartoneDelete", req -> {
            String user = req.get("huanxinId");
            if (!known(s, user)) return StubServer.Reply.fail(401, "用户不存在");
            for (JSONObject r : results(s, user)) {
                if (r.getString("code").equals(req.get("code"))) {
                    s.list("smartone").remove(r);
                    JSONObject o = new JSONObject(true);
                    o.put("status", 0);
                    o.put("msg", "ok");
                    return StubServer.Reply.json(o);
                }
            }
            return StubServer.Reply.fail(404, "记录不存在");
        });
    }

    private static boolean known(StubServer s, String huanxinId) {
        return huanxinId != null && s.find("users", "huanxinId", huanxinId) != null;
    }

    /** The user's results in measuring order (oldest first). */
    private static List<JSONObject> results(StubServer s, String user) {
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : s.list("smartone")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("userCode").equals(user)) mine.add(r);
        }
        mine.sort((a, b) -> parse(a.getString("measureTime")).compareTo(parse(b.getString("measureTime"))));
        return mine;
    }

    /**
     * The chart series of a period, oldest first: "day" every result of today; "week" and "month" the
     * best result (highest PEF) of each day of the last 7 or 30 days; "year" the best of each month of
     * the last 12 months. An aggregated point carries the day ("yyyy-MM-dd") or month ("yyyy-MM") as
     * its measureTime.
     */
    static JSONArray series(List<JSONObject> results, String period, Date now) {
        Calendar from = Calendar.getInstance();
        from.setTime(now);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        String key = null;
        switch (period) {
            case "week":
                from.add(Calendar.DAY_OF_MONTH, -6);
                key = "yyyy-MM-dd";
                break;
            case "month":
                from.add(Calendar.DAY_OF_MONTH, -29);
                key = "yyyy-MM-dd";
                break;
            case "year":
                from.set(Calendar.DAY_OF_MONTH, 1);
                from.add(Calendar.MONTH, -11);
                key = "yyyy-MM";
                break;
            default:
                break;
        }
        JSONArray out = new JSONArray();
        Map<String, JSONObject> best = new LinkedHashMap<>();
        for (JSONObject r : results) {
            Date t = parse(r.getString("measureTime"));
            if (t.before(from.getTime()) || t.after(now)) continue;
            if (key == null) {
                out.add(r);
                continue;
            }
            String k = new SimpleDateFormat(key).format(t);
            JSONObject b = best.get(k);
            if (b == null || number(r.getString("pef")) > number(b.getString("pef"))) {
                JSONObject point = new JSONObject(true);
                point.putAll(r);
                point.put("measureTime", k);
                best.put(k, point);
            }
        }
        out.addAll(best.values());
        return out;
    }

    private static Date parse(String time) {
        try {
            return time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
