/*
 * Registers the user-side routes on the StubServer, each a lambda that reads and changes the
 * server's shared in-memory collections through s.list and s.find. Sign-up and password reset
 * depend on call order. sendCode stores a code for the phone with verified false, confirmCode sets
 * verified true, and signIn or resetPassword require it and then clear it, so one confirmation
 * allows one registration or reset. Users are found by identity plus huanxinId or heleNum (user)
 * or by mobile (byMobile), and every user sent back passes through view so the password is left
 * out. Uploaded avatars stay in a static map keyed by huanxinId, and the avatar route serves them
 * from there.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Routes of the server stand-in for users: phone verification codes, registration, login (md5
 * passwords), profiles, doctor look-up, avatars, the action log and the hospital interface.
 *
 * Collections: "users" (patients and doctors; identity "patient" or "doctor", huanxinId "p_"/"d_" +
 * heleNum, a doctor's "doctor" part, a patient's "patient" part), "codes" (phone, code, verified),
 * "hospitalPatients" (the hospital's records, from data/core.json), "bindings", "logs"; read by other
 * areas: "dossierAdmins" {doctorId, myHuanxinId, flag} for a doctor's dossierAdmin.
 * A verification code is printed to System.out ("verification code for PHONE: CODE").
 */
class CoreRoutes {
    /** Fields a profile update may not change. */
    private static final List<String> FIXED = Arrays.asList("password", "huanxinId", "huanxinPwd", "identity", "heleNum", "userId", "patient", "doctor");
    /** Fields that the user's "patient" part repeats. */
    private static final List<String> PATIENT_PART = Arrays.asList("name", "mobile", "petName", "avatar", "linkman", "linktel", "introduction");

    /**
     * Avatar bytes keyed by huanxinId; a new upload replaces the old picture, and the map is
     * static, so every StubServer in the process shares it.
     */
    private static final Map<String, byte[]> avatars = new HashMap<>();
    private static final Random random = new Random();

    /**
     * postSignIn and registerUser run the same signIn handler.
     */
    static void register(StubServer s) {
        s.route("talk/getVerificationCode", req -> sendCode(s, req, false));
        s.route("talk/getVerificationCodePassword", req -> sendCode(s, req, true));
        s.route("talk/confirmVerificationCode", req -> confirmCode(s, req));
        s.route("talk/postSignIn", req -> signIn(s, req));
        s.route("talk/registerUser", req -> signIn(s, req));
        s.route("talk/resetPassword", req -> resetPassword(s, req));
        s.route("talk/postLogin", req -> {
            String key = req.get("key", "");
            JSONObject u = null;
            // There is no break, so when several users of the identity match the key, the last one
            // in the list logs in; the key may be a heleNum, mobile or huanxinId, while user()
            // does not look at mobile.
            for (Object o : s.list("users")) {
                JSONObject j = (JSONObject) o;
                if (j.getString("identity").equals(req.get("identity", "patient"))
                        && (key.equals(j.getString("heleNum")) || key.equals(j.getString("mobile")) || key.equals(j.getString("huanxinId")))) u = j;
            }
            // The comparison ignores case, so an md5 hex digest matches in upper or lower case; an
            // unknown user and a wrong password both get the same 401.
            if (u == null || !u.getString("password").equalsIgnoreCase(req.get("password", ""))) return Reply.fail(401, "用户名或密码错误");
            return Reply.ok(view(u));
        });
        s.route("talk/getPersonInfo", req -> {
            JSONObject u = user(s, req.get("identity", "patient"), req.get("huanxinId"));
            return u == null ? Reply.fail(404, "用户不存在") : Reply.ok(view(u));
        });
        s.route("talk/getPersonInfoWithLoginId", req -> {
            // The identity defaults to doctor here, but to patient in getPersonInfo.
            JSONObject u = user(s, req.get("identity", "doctor"), req.get("loginId"));
            if (u == null) return Reply.fail(404, "用户不存在");
            JSONObject v = view(u);
            int admin = 0;
            // The last matching entry's flag wins, and 0 stays when none matches; for example, an
            // entry {doctorId "d_7", myHuanxinId "p_3", flag 1} gives dossierAdmin 1 when loginId
            // resolves to d_7 and myHuanxinId is "p_3"; String.valueOf turns a missing myHuanxinId
            // into the text "null" instead of throwing.
            for (Object o : s.list("dossierAdmins")) {
                JSONObject a = (JSONObject) o;
                if (u.getString("huanxinId").equals(a.getString("doctorId")) && String.valueOf(req.get("myHuanxinId")).equals(a.getString("myHuanxinId"))) {
                    admin = a.getIntValue("flag");
                }
            }
            v.put("dossierAdmin", admin);
            return Reply.ok(v);
        });
        s.route("talk/getFriendInfo", req -> {
            JSONObject u = user(s, req.get("identity", "doctor"), req.get("userName"));
            return u == null ? Reply.fail(404, "查无此人") : Reply.ok(view(u));
        });
        s.route("talk/searchFriend", req -> {
            JSONArray found = new JSONArray();
            String name = req.get("name", "");
            for (Object o : s.list("users")) {
                JSONObject j = (JSONObject) o;
                // Only doctors are searched; an empty name is contained in every string, so it
                // lists every doctor.
                if ("doctor".equals(j.getString("identity")) && (j.getString("name").contains(name) || name.equals(j.getString("heleNum")))) {
                    found.add(view(j));
                }
            }
            return Reply.ok(found);
        });
        // A missing key makes mapOf return an empty map, which update refuses with 400.
        s.route("talk/postPersonalInfo", req -> update(s, req.get("huanxinId"), mapOf(req.get("key"), req.get("value"))));
        s.route("talk/postPersonalInfoTwo", req -> {
            // If key2 equals key1, putAll lets value2 overwrite value1.
            Map<String, Object> m = mapOf(req.get("key1"), req.get("value1"));
            m.putAll(mapOf(req.get("key2"), req.get("value2")));
            return update(s, req.get("huanxinId"), m);
        });
        s.route("talk/updateUserInformation", req -> update(s, req.get("huanxinId"), req.json == null ? new JSONObject() : req.json));
        s.route("talk/uploadAvatarUser", req -> {
            // Only patient users can upload, and the picture must arrive as the file part named
            // "avatar".
            JSONObject u = user(s, "patient", req.get("huanxinId"));
            byte[] image = req.files.get("avatar");
            if (u == null) return Reply.fail(404, "用户不存在");
            if (image == null || image.length == 0) return Reply.fail(400, "没有图片");
            avatars.put(u.getString("huanxinId"), image);
            // The URL points at the avatar route below, so the stored bytes are served from it;
            // update then writes it into the user and, since avatar is in PATIENT_PART, into the
            // "patient" part.
            String url = s.baseUrl() + "avatar/lanmerel/avatar/" + u.getString("huanxinId") + ".jpg";
            return update(s, u.getString("huanxinId"), mapOf("avatar", url));
        });
        s.route("avatar/lanmerel/avatar/*", req -> {
            // The last path segment without ".jpg" is the key; for example, ".../avatar/p_amy.jpg"
            // gives "p_amy". An unknown key gets the generated grey PNG instead of an error.
            String id = req.path.substring(req.path.lastIndexOf('/') + 1).replaceFirst("\\.jpg$", "");
            byte[] b = avatars.get(id);
            return b != null ? Reply.bytes("image/jpeg", b) : Reply.bytes("image/png", defaultAvatar());
        });
        s.route("log_action", req -> {
            // A JSON body is stored as it is; otherwise a copy of the parameters is stored, and
            // the reply is the new number of log entries.
            JSONObject entry = req.json == null ? new JSONObject(new HashMap<>(req.params)) : req.json;
            s.list("logs").add(entry);
            return Reply.ok(s.list("logs").size());
        });
        s.route("api/interface.aspx", req -> hospital(s, req));
    }

    /** Sends a code to phone; for a password reset (byPassword) only to the phone of a registered user. */
    private static Reply sendCode(StubServer s, Req req, boolean byPassword) {
        String phone = req.get("phone", "");
        // The phone must be 11 digits starting with 1, such as "13800000000".
        if (!phone.matches("1\\d{10}")) return Reply.fail(400, "手机号不正确");
        // Password-reset codes go only to a phone already registered under the identity (patient
        // by default), and the refusal uses code 300.
        if (byPassword && byMobile(s, req.get("identity", "patient"), phone) == null) return Reply.fail(300, "该手机号尚未注册");
        // %06d pads with zeros, so a draw of 4217 becomes "004217"; every code is six digits.
        String code = String.format("%06d", random.nextInt(1000000));
        // There is one code entry per phone; sending again replaces the code and resets verified,
        // so an earlier code stops working.
        JSONObject c = s.find("codes", "phone", phone);
        if (c == null) {
            c = new JSONObject();
            s.list("codes").add(c);
        }
        c.put("phone", phone);
        c.put("code", code);
        c.put("verified", false);
        // The code is only printed here; the reply carries just the phone.
        System.out.println("[stub server] verification code for " + phone + ": " + code);
        JSONObject data = new JSONObject();
        data.put("phone", phone);
        return Reply.ok(data);
    }

    /** Checks the code sent to phone; tells whether the phone belongs to a patient or a doctor-side user. */
    private static Reply confirmCode(StubServer s, Req req) {
        String phone = req.get("phone", "");
        JSONObject c = s.find("codes", "phone", phone);
        // The request's code is trimmed and then compared exactly; a phone that never got a code
        // fails the same way as a wrong code.
        if (c == null || !c.getString("code").equals(req.get("code", "").trim())) return Reply.fail(401, "验证码错误");
        // verified stays true until signIn or resetPassword uses it up, so confirming twice is
        // harmless.
        c.put("verified", true);
        JSONObject patient = byMobile(s, "patient", phone);
        JSONObject doctor = byMobile(s, "doctor", phone);
        JSONObject data = new JSONObject(true);
        data.put("pExist", patient != null);
        data.put("dExist", doctor != null);
        // heleNum comes from the patient first, then the doctor, else empty, while huanxinId comes
        // only from a patient; for example, a phone known only as doctor "1001" gives pExist
        // false, dExist true, heleNum "1001", huanxinId "".
        data.put("heleNum", patient != null ? patient.getString("heleNum") : doctor != null ? doctor.getString("heleNum") : "");
        data.put("huanxinId", patient != null ? patient.getString("huanxinId") : "");
        return Reply.ok(data);
    }

    /**
     * Creates a patient (identity, heleNum, mobile, md5 password) for a verified phone. Without a
     * password (a doctor-side user signing up as a patient) the doctor-side account's password is kept.
     */
    private static Reply signIn(StubServer s, Req req) {
        String heleNum = req.get("heleNum", "").trim();
        String mobile = req.get("mobile", "");
        JSONObject c = s.find("codes", "phone", mobile);
        if (c == null || !c.getBooleanValue("verified")) return Reply.fail(403, "手机号未验证");
        if (heleNum.isEmpty()) return Reply.fail(400, "用户名不能为空");
        // 409 when the heleNum already names a patient (as heleNum or huanxinId) or the mobile
        // already belongs to a patient.
        if (user(s, "patient", heleNum) != null || byMobile(s, "patient", mobile) != null) return Reply.fail(409, "该用户已注册");
        String password = req.get("password");
        if (password == null || password.isEmpty()) {
            // The doctor-side account is found by heleNum or huanxinId, and its stored password is
            // reused.
            JSONObject doctor = user(s, "doctor", heleNum);
            if (doctor == null) return Reply.fail(400, "密码不能为空");
            password = doctor.getString("password");
        }
        JSONObject u = new JSONObject(true);
        // The id is the list size plus one, so with 3 users the new userId is "4".
        String id = String.valueOf(s.list("users").size() + 1);
        u.put("userId", id);
        u.put("identity", "patient");
        u.put("heleNum", heleNum);
        u.put("mobile", mobile);
        u.put("password", password);
        u.put("huanxinId", "p_" + heleNum);
        u.put("huanxinPwd", password);
        JSONObject p = new JSONObject(true);
        p.put("userId", id);
        p.put("mobile", mobile);
        p.put("huanxinId", "p_" + heleNum);
        p.put("avatar", "/images/fallback/default.png");
        u.put("patient", p);
        s.list("users").add(u);
        // Clearing verified means one confirmation creates only one account.
        c.put("verified", false);
        return Reply.ok(view(u));
    }

    /** Sets a new md5 password for patient huanxinId once the code sent to the user's phone was confirmed. */
    private static Reply resetPassword(StubServer s, Req req) {
        JSONObject u = user(s, "patient", req.get("huanxinId"));
        if (u == null) return Reply.fail(404, "用户不存在");
        // The code is looked up by the mobile stored on the user, not by a phone sent in the
        // request.
        JSONObject c = s.find("codes", "phone", u.getString("mobile"));
        if (c == null || !c.getBooleanValue("verified")) return Reply.fail(403, "手机号未验证");
        if (req.get("password", "").isEmpty()) return Reply.fail(400, "密码不能为空");
        // The password is stored exactly as sent; the server does no hashing.
        u.put("password", req.get("password"));
        c.put("verified", false);
        return Reply.ok(null);
    }

    /** Sets profile fields of user huanxinId (the "patient" part too); fixed fields are refused. */
    private static Reply update(StubServer s, String huanxinId, Map<String, Object> fields) {
        JSONObject u = user(s, "patient", huanxinId);
        if (u == null) return Reply.fail(404, "用户不存在");
        if (fields.isEmpty()) return Reply.fail(400, "没有要修改的内容");
        // Every key is checked before any write, so one refused key leaves the user unchanged.
        for (String k : fields.keySet()) {
            if (k == null || k.isEmpty() || FIXED.contains(k)) return Reply.fail(400, "不能修改" + k);
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            u.put(e.getKey(), e.getValue());
            // For example, key "name" sets both u.name and u.patient.name, while keys outside
            // PATIENT_PART change only the top level.
            if (PATIENT_PART.contains(e.getKey())) u.getJSONObject("patient").put(e.getKey(), e.getValue());
        }
        return Reply.ok(view(u));
    }

    /** The hospital interface: type 101 = the records of patientid ({"infos":[..]}), 135 = whether idCard, name and phone belong together ({"pass":..}). */
    private static Reply hospital(StubServer s, Req req) {
        String type = req.get("type", "");
        JSONObject reply = new JSONObject(true);
        if ("101".equals(type)) {
            JSONArray infos = new JSONArray();
            // infos holds the found record, or is empty when none has that patientid.
            JSONObject r = s.find("hospitalPatients", "patientid", req.get("patientid"));
            if (r != null) infos.add(r);
            reply.put("infos", infos);
        } else if ("135".equals(type)) {
            // Type 135 looks up the record whose patientid equals idCard, and it passes only if
            // name matches and mobilenumber equals the heletongid parameter; each pass appends the
            // record to "bindings" again.
            JSONObject r = s.find("hospitalPatients", "patientid", req.get("idCard"));
            boolean pass = r != null && r.getString("name").equals(req.get("name")) && r.getString("mobilenumber").equals(req.get("heletongid"));
            if (pass) s.list("bindings").add(r);
            reply.put("pass", pass);
        } else {
            // An unknown type still gets a reply, with an "error" field instead of a failure.
            reply.put("error", "unknown type " + type);
        }
        return Reply.json(reply);
    }

    /** The user of that identity whose huanxinId or heleNum is key. */
    private static JSONObject user(StubServer s, String identity, String key) {
        // Returns the first match, and null for a null key; mobile is not searched.
        if (key == null) return null;
        for (Object o : s.list("users")) {
            JSONObject j = (JSONObject) o;
            if (j.getString("identity").equals(identity) && (key.equals(j.getString("huanxinId")) || key.equals(j.getString("heleNum")))) return j;
        }
        return null;
    }

    /**
     * Callers pass a non-null mobile, since the request readers default it to "".
     */
    private static JSONObject byMobile(StubServer s, String identity, String mobile) {
        for (Object o : s.list("users")) {
            JSONObject j = (JSONObject) o;
            if (j.getString("identity").equals(identity) && mobile.equals(j.getString("mobile"))) return j;
        }
        return null;
    }

    /** A user as replies show it: without the password. */
    private static JSONObject view(JSONObject u) {
        // view works on a copy, so removing the password leaves the stored user intact.
        JSONObject v = (JSONObject) u.clone();
        v.remove("password");
        return v;
    }

    private static Map<String, Object> mapOf(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        // A null key gives an empty map, which update refuses as nothing to change.
        if (key != null) m.put(key, value);
        return m;
    }

    /**
     * A 16×16 solid grey PNG is generated on each request; ImageIO.write may throw, hence the
     * throws clause.
     */
    private static byte[] defaultAvatar() throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, new Color(0x9E, 0x9E, 0x9E).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
