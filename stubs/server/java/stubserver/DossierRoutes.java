/*
 * Registers the health-record routes under "js/". Posted readings are checked against FIELDS and
 * stored with a sequential id and a date. mine filters a collection by heleNum (and kind) and
 * sorts it newest first by comparing date strings, which keeps time order because now() writes
 * "yyyy-MM-dd HH:mm". records pages those readings, and axis merges readings, pictures and
 * questionnaire results and groups them by day. Picture bytes live in a static map keyed by image
 * id, with their metadata in "dossierImages", and questionnaire answers are scored with the option
 * scores and the first band that fits.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Routes of the server stand-in for the health-record pages (WebService.Js_Ip = "js/"; the pages call
 * them with the user's heleNum).
 *
 * Collections: "dossierRecords" (readings the pages store: kind pressure/glu/bmi/sport/temperature/eat),
 * "dossierImages" (pictures of the image archive, uploaded by PublishedActivity), "questionnaireResults",
 * "basicInfo"; from data/dossier.json: "questionnaires"
 * (items, option scores, verdict bands) and "reports" (the hospital's reports and prescriptions).
 */
class DossierRoutes {
    /** The fields each kind of reading must carry. */
    private static final Map<String, String[]> FIELDS = new HashMap<>();
    static {
        // Every field listed for a kind is required and, except for "eat", must parse as a number;
        // a kind missing from this map is refused.
        FIELDS.put("pressure", new String[]{"sys", "dia"});
        FIELDS.put("glu", new String[]{"value"});
        FIELDS.put("bmi", new String[]{"height", "weight"});
        FIELDS.put("sport", new String[]{"steps"});
        FIELDS.put("temperature", new String[]{"value"});
        FIELDS.put("eat", new String[]{"meal", "food"});
    }
    /**
     * Copied as given when present, without checks.
     */
    private static final String[] OPTIONAL = {"pul", "device"};
    private static final int PAGE = 10;
    /**
     * Image bytes keyed by image id, kept only in memory and shared through the static field;
     * "dossierImages" holds just the metadata.
     */
    private static final Map<Integer, byte[]> pictures = new HashMap<>();

    static void register(StubServer s) {
        // One path both stores a reading (POST) and lists them (any other method).
        s.route("js/dossier/records", req -> "POST".equals(req.method) ? addRecord(s, req) : records(s, req));
        s.route("js/dossier/axis", req -> axis(s, req));
        // A GET lists the user's image entries, with no kind filter.
        s.route("js/dossier/images", req -> "POST".equals(req.method) ? addImages(s, req) : Reply.ok(mine(s, "dossierImages", req, null)));
        s.route("js/dossier/image", req -> {
            // A missing id reads as -1 and finds no picture.
            byte[] b = pictures.get(req.getInt("id", -1));
            if (b == null) {
                Reply r = Reply.fail(404, "没有这张图片");
                // The reply's code field is also set to 404 here, which the other failing routes
                // leave as Reply.fail sets it.
                r.code = 404;
                return r;
            }
            return Reply.bytes("image/jpeg", b);
        });
        s.route("js/dossier/basicInfo", req -> basicInfo(s, req));
        s.route("js/questionnaires", req -> {
            JSONObject q = s.find("questionnaires", "kind", req.get("kind"));
            return q == null ? Reply.fail(404, "没有这份问卷") : Reply.ok(q);
        });
        s.route("js/questionnaires/answers", req -> answer(s, req));
        s.route("js/questionnaires/results", req -> Reply.ok(mine(s, "questionnaireResults", req, req.get("kind"))));
        s.route("js/reports", req -> Reply.ok(mine(s, "reports", req, req.get("kind"))));
    }

    /** Items of a collection for the request's heleNum (and kind when given), newest first. */
    private static List<JSONObject> mine(StubServer s, String collection, Req req, String kind) {
        List<JSONObject> out = new ArrayList<>();
        String heleNum = req.get("heleNum", "");
        for (Object o : s.list(collection)) {
            JSONObject j = (JSONObject) o;
            if (heleNum.equals(j.getString("heleNum")) && (kind == null || kind.equals(j.getString("kind")))) out.add(j);
        }
        // Zero-padded, same-width date strings compare as text in time order, so this puts the
        // newest first.
        out.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
        return out;
    }

    private static int nextId(StubServer s, String collection) {
        int max = 0;
        // The next id is one more than the largest present: ids 1, 2, 5 give 6, and an empty
        // collection gives 1.
        for (Object o : s.list(collection)) max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        return max + 1;
    }

    private static String now() {
        // axis relies on this layout: the first 10 characters are the day and characters from 11
        // on are the time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static Reply addRecord(StubServer s, Req req) {
        String kind = req.get("kind", "");
        String[] fields = FIELDS.get(kind);
        if (fields == null) return Reply.fail(400, "未知的记录类型");
        if (req.get("heleNum", "").isEmpty()) return Reply.fail(401, "未登录");
        JSONObject r = new JSONObject(true);
        r.put("id", nextId(s, "dossierRecords"));
        r.put("heleNum", req.get("heleNum"));
        r.put("kind", kind);
        // A client date is used as sent; a different layout changes its place in the sort and its
        // day on the axis.
        r.put("date", req.get("date", "").isEmpty() ? now() : req.get("date"));
        for (String f : fields) {
            String v = req.get(f, "").trim();
            if (v.isEmpty()) return Reply.fail(400, "请填写完整");
            // The number is only checked; the trimmed text, not the parsed value, is stored.
            if (!kind.equals("eat")) {
                try {
                    Double.parseDouble(v);
                } catch (NumberFormatException e) {
                    return Reply.fail(400, "数值不正确");
                }
            }
            r.put(f, v);
        }
        for (String f : OPTIONAL) if (req.get(f) != null) r.put(f, req.get(f));
        if (kind.equals("bmi")) {
            // Height is taken in centimetres; for example, height 170 and weight 65 give 65 / 1.7²
            // ≈ 22.49, stored as "22.5", while a height of 0 or less is refused.
            double m = r.getDoubleValue("height") / 100;
            if (m <= 0) return Reply.fail(400, "数值不正确");
            r.put("bmi", String.format("%.1f", r.getDoubleValue("weight") / (m * m)));
        }
        s.list("dossierRecords").add(r);
        return Reply.ok(r);
    }

    private static Reply records(StubServer s, Req req) {
        List<JSONObject> all = mine(s, "dossierRecords", req, req.get("kind"));
        // A page below 1 is treated as 1; page 2 covers indexes 10 to 19, cut to the list size,
        // and a page past the end gives an empty list while total still counts everything.
        int page = Math.max(1, req.getInt("page", 1));
        JSONObject data = new JSONObject(true);
        data.put("total", all.size());
        data.put("list", all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE)));
        return Reply.ok(data);
    }

    /** The health-record axis: every record, picture and questionnaire of the user, by day, newest first. */
    private static Reply axis(StubServer s, Req req) {
        // The reversed comparator keeps the days newest first.
        TreeMap<String, JSONArray> days = new TreeMap<>((a, b) -> b.compareTo(a));
        List<JSONObject> all = new ArrayList<>(mine(s, "dossierRecords", req, null));
        all.addAll(mine(s, "dossierImages", req, null));
        all.addAll(mine(s, "questionnaireResults", req, null));
        // The merged lists are sorted again so the items within each day run newest first.
        all.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
        for (JSONObject r : all) {
            String date = r.getString("date");
            // A 16-character date gives the day from characters 0–9 and the time from 11 on; a
            // date of 10 characters or fewer gives an empty time.
            days.computeIfAbsent(date.substring(0, Math.min(10, date.length())), d -> new JSONArray())
                    .add(date.substring(Math.min(11, date.length())) + " " + text(s, r));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : days.entrySet()) {
            JSONObject d = new JSONObject(true);
            d.put("date", e.getKey());
            d.put("items", e.getValue());
            out.add(d);
        }
        return Reply.ok(out);
    }

    private static String text(StubServer s, JSONObject r) {
        // Only questionnaire results carry "score"; the questionnaire's name is shown, or its kind
        // if it no longer exists.
        if (r.containsKey("score")) {
            JSONObject q = s.find("questionnaires", "kind", r.getString("kind"));
            return (q == null ? r.getString("kind") : q.getString("name")) + " " + r.get("score") + "分 " + r.getString("verdict");
        }
        switch (r.getString("kind")) {
            case "pressure": return "血压 " + r.get("sys") + "/" + r.get("dia") + " mmHg" + (r.containsKey("pul") ? " 心率 " + r.get("pul") : "");
            case "glu": return "血糖 " + r.get("value") + " mmol/L";
            case "bmi": return "BMI " + r.get("bmi");
            case "sport": return "步数 " + r.get("steps");
            case "temperature": return "体温 " + r.get("value") + " ℃";
            case "eat": return r.get("meal") + " " + r.get("food");
            // Pictures (kind "image") fall through to this default line.
            default: return r.getString("title") + " 图片 " + r.getString("name");
        }
    }

    /** PublishedActivity's pictures: heleNum, title and one file part per picture (at most 9). */
    private static Reply addImages(StubServer s, Req req) {
        if (req.get("heleNum", "").isEmpty()) return Reply.fail(401, "未登录");
        if (req.files.isEmpty()) return Reply.fail(400, "没有图片");
        // Each file part becomes one picture, named by its part name.
        if (req.files.size() > 9) return Reply.fail(400, "一次最多上传9张图片");
        JSONArray stored = new JSONArray();
        for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
            JSONObject img = new JSONObject(true);
            // nextId runs after the previous picture was added, so ids rise within one upload.
            int id = nextId(s, "dossierImages");
            img.put("id", id);
            img.put("heleNum", req.get("heleNum"));
            img.put("kind", "image");
            img.put("title", req.get("title", "图像档案"));
            img.put("name", f.getKey());
            img.put("size", f.getValue().length);
            img.put("date", now());
            pictures.put(id, f.getValue());
            s.list("dossierImages").add(img);
            stored.add(img);
        }
        return Reply.ok(stored);
    }

    /** Scores the answers a0..an (option indexes) with the questionnaire's option scores and bands. */
    private static Reply answer(StubServer s, Req req) {
        JSONObject q = s.find("questionnaires", "kind", req.get("kind"));
        if (q == null) return Reply.fail(404, "没有这份问卷");
        if (req.get("heleNum", "").isEmpty()) return Reply.fail(401, "未登录");
        JSONArray items = q.getJSONArray("items");
        int score = 0;
        for (int i = 0; i < items.size(); i++) {
            JSONArray options = items.getJSONObject(i).getJSONArray("options");
            // Answers are read as a0 up to a(items−1); a missing or out-of-range index is refused
            // and names question i+1.
            int a = req.getInt("a" + i, -1);
            if (a < 0 || a >= options.size()) return Reply.fail(400, "请回答第" + (i + 1) + "题");
            score += options.getJSONObject(a).getIntValue("score");
        }
        String verdict = "";
        // Bands are tried in their stored order and the first with min ≤ score wins, so they must
        // run from the highest min down; with mins 20, 10, 0 a score of 14 gets the second band,
        // and if none fits the verdict stays empty.
        for (Object o : q.getJSONArray("bands")) {
            JSONObject band = (JSONObject) o;
            if (score >= band.getIntValue("min")) {
                verdict = band.getString("verdict");
                break;
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("id", nextId(s, "questionnaireResults"));
        r.put("heleNum", req.get("heleNum"));
        r.put("kind", q.getString("kind"));
        r.put("score", score);
        r.put("verdict", verdict);
        r.put("date", now());
        s.list("questionnaireResults").add(r);
        return Reply.ok(r);
    }

    /** The past-history / genetic-disease answers of the user (items comma-separated, note). */
    private static Reply basicInfo(StubServer s, Req req) {
        String heleNum = req.get("heleNum", ""), kind = req.get("kind", "");
        JSONObject info = null;
        for (Object o : s.list("basicInfo")) {
            JSONObject j = (JSONObject) o;
            if (heleNum.equals(j.getString("heleNum")) && kind.equals(j.getString("kind"))) info = j;
        }
        // Any non-POST reads the entry, giving an empty object when there is none; reading needs
        // no heleNum.
        if (!"POST".equals(req.method)) return Reply.ok(info == null ? new JSONObject() : info);
        if (heleNum.isEmpty()) return Reply.fail(401, "未登录");
        // There is one entry per heleNum and kind; a POST replaces its items and note.
        if (info == null) {
            info = new JSONObject(true);
            info.put("heleNum", heleNum);
            info.put("kind", kind);
            s.list("basicInfo").add(info);
        }
        String items = req.get("items", "");
        // The comma-separated text becomes a JSON array of strings, so "a,b" gives ["a","b"] and
        // an empty text gives an empty array.
        info.put("items", items.isEmpty() ? new JSONArray() : JSONArray.parseArray(JSONArray.toJSONString(items.split(","))));
        info.put("note", req.get("note", ""));
        return Reply.ok(info);
    }
}
