package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Reply;

/**
 * Routes of the server stand-in for the doctors tab: a doctor's clinics and the patient's dossier
 * permission for a doctor.
 *
 * Collections: "clinics" (the hospital's clinic sessions of each doctor, doctorId = the doctor's
 * huanxinId, from data/doctor.json); "dossierAdmins" {doctorId, myHuanxinId, flag}, which
 * CoreRoutes' getPersonInfoWithLoginId shows back as dossierAdmin. Doctors and patients are the
 * "users" of CoreRoutes (data/doctor.json adds a signed patient).
 */
class DoctorRoutes {
    static void register(StubServer s) {
        s.route("talk/getClinic", req -> {
            JSONObject doctor = user(s, "doctor", req.get("doctorId"));
            if (doctor == null) return Reply.fail(404, "查无此人");
            JSONArray found = new JSONArray();
            for (Object o : s.list("clinics")) {
                JSONObject c = (JSONObject) o;
                if (doctor.getString("huanxinId").equals(c.getString("doctorId"))) found.add(c);
            }
            return Reply.ok(found);
        });
        s.route("talk/postDossierAdmin", req -> {
            JSONObject doctor = user(s, "doctor", req.get("doctorId"));
            JSONObject patient = user(s, "patient", req.get("myHuanxinId"));
            String flag = req.get("flag", "");
            if (doctor == null || patient == null) return Reply.fail(404, "用户不存在");
            if (!flag.equals("0") && !flag.equals("1")) return Reply.fail(400, "flag 只能为 0 或 1");
            JSONObject admin = null;
            for (Object o : s.list("dossierAdmins")) {
                JSONObject a = (JSONObject) o;
                if (doctor.getString("huanxinId").equals(a.getString("doctorId"))
                        && patient.getString("huanxinId").equals(a.getString("myHuanxinId"))) admin = a;
            }
            if (admin == null) {
                admin = new JSONObject(true);
                admin.put("doctorId", doctor.getString("huanxinId"));
                admin.put("myHuanxinId", patient.getString("huanxinId"));
                s.list("dossierAdmins").add(admin);
            }
            admin.put("flag", Integer.parseInt(flag));
            return Reply.ok(admin);
        });
    }

    /** The user of that identity whose huanxinId or heleNum is key. */
    private static JSONObject user(StubServer s, String identity, String key) {
        for (Object o : s.list("users")) {
            JSONObject j = (JSONObject) o;
            if (identity.equals(j.getString("identity")) && key != null
                    && (key.equals(j.getString("huanxinId")) || key.equals(j.getString("heleNum")))) return j;
        }
        return null;
    }
}
