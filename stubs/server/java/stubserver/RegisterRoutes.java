/*
 * A slot's leaveCount and the orders in registerOrders change together: lock checks that the
 * slot's session matches the doctor, date and time slice, takes one place and adds an order in
 * state Lock; release, called from finshRegisterPeriod or RegisterCancel, gives the place back.
 * Session dates come from date, which adds the session's day to today on every call. PackageTotal
 * and PackageCreate share price, whose result is either a JSONObject or a refusal Reply. charge
 * compares amounts in fen, so a sumFee of 12.5 must arrive as 1250.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Routes of the server stand-in for hospital registration, treatment cards, service packages and the
 * payment charge (see StubServer). The hospital side (departments, doctors, sessions with their time
 * slots, patient records, packages and sale rules) comes from data/register.json; a session's "day"
 * is its date counted from today. What the app does is kept in "registerOrders" (slot locks and
 * bookings), "packageOrders" and "charges".
 *
 * Order states: Lock (slot held for 30 s), Appoint (booked with a card, unpaid), Register (paid),
 * Cancel (cancelled by the patient), Release (hold given up). A lock takes one place of its slot;
 * a release or a cancellation gives it back.
 */
class RegisterRoutes {
    static void register(StubServer s) {
        s.route("talk/getRegister", req -> Reply.ok(tree(s, null, null)));
        s.route("talk/getRegisterDoctor", req -> {
            JSONObject t = tree(s, req.get("deptCode"), req.get("doctorCode"));
            JSONArray depts = t.getJSONArray("hospitalList").getJSONObject(0).getJSONArray("departmentList");
            if (depts.isEmpty() || depts.getJSONObject(0).getJSONArray("doctorList").isEmpty()) {
                return Reply.fail(404, "未找到该医生");
            }
            return Reply.ok(t);
        });
        s.route("talk/getRegisterPeriod", req -> {
            JSONArray slots = new JSONArray();
            JSONObject session = session(s, req.get("doctorCode"), req.get("date"), req.get("timeSlice"));
            if (session != null) {
                for (Object o : s.list("registerSlots")) {
                    JSONObject slot = (JSONObject) o;
                    if (!slot.getString("session").equals(session.getString("id"))) continue;
                    JSONObject p = new JSONObject(true);
                    p.put("id", slot.getString("id"));
                    p.put("startTime", slot.getString("startTime"));
                    p.put("endTime", slot.getString("endTime"));
                    p.put("leaveCount", String.valueOf(slot.getIntValue("leaveCount")));
                    slots.add(p);
                }
            }
            return Reply.ok(slots);
        });
        s.route("talk/postRegisterPeriod", req -> lock(s, req));
        s.route("talk/finshRegisterPeriod", req -> {
            JSONObject order = s.find("registerOrders", "orderId", req.get("orderId"));
            if (order == null) return Reply.fail(404, "订单不存在");
            String state = order.getString("appointmentStatus");
            if (!state.equals("Lock") && !state.equals("Appoint")) return Reply.fail(400, "该订单已结束");
            release(s, order, "Release");
            return Reply.ok(null);
        });
        s.route("hele/appoint", req -> {
            JSONObject order = s.find("registerOrders", "orderId", req.get("orderId"));
            if (order == null) return Reply.fail(404, "订单不存在");
            if (!order.getString("appointmentStatus").equals("Lock")) return Reply.fail(400, "号源锁定已失效，请重新选择");
            String card = req.get("cardNo", "");
            JSONObject patient = s.find("registerPatients", "mzhm", card);
            if (card.isEmpty() || patient == null) return Reply.fail(400, "就诊卡号无效，请先关联就诊卡");
            order.put("appointmentStatus", "Appoint");
            order.put("cardNo", card);
            order.put("userName", patient.getString("brxm"));
            order.put("jzhm", order.getString("sqno") + "-" + order.getString("orderId").substring(1));
            order.put("updatedAt", now());
            return Reply.ok(null);
        });
        s.route("talk/RegisterTickets", req -> {
            String user = code(req.get("huanxinId"));
            JSONArray mine = new JSONArray();
            for (Object o : s.list("registerOrders")) {
                JSONObject order = (JSONObject) o;
                String state = order.getString("appointmentStatus");
                if (order.getString("userCode").equals(user) && !state.equals("Lock") && !state.equals("Release")) {
                    mine.add(0, order);
                }
            }
            return Reply.ok(mine);
        });
        s.route("talk/RegisterCancel", req -> {
            JSONObject order = s.find("registerOrders", "orderId", req.get("orderId"));
            if (order == null || !order.getString("userCode").equals(code(req.get("huanxinId")))) {
                return Reply.fail(404, "订单不存在");
            }
            if (!order.getString("appointmentStatus").equals("Appoint")) return Reply.fail(400, "该订单不能取消");
            release(s, order, "Cancel");
            return Reply.ok(null);
        });
        s.route("hele/getBrInfo", req -> {
            String name = req.get("brxm", ""), id = req.get("sfzh", "");
            if (name.isEmpty() || id.isEmpty()) return Reply.fail(400, "姓名和身份证号不能为空");
            JSONArray cards = new JSONArray();
            for (Object o : s.list("registerPatients")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("brxm").equals(name) && p.getString("sfzh").equalsIgnoreCase(id)) {
                    JSONObject c = new JSONObject(true);
                    c.put("mzhm", p.getString("mzhm"));
                    c.put("brlx", p.getString("brlx"));
                    cards.add(c);
                }
            }
            return cards.isEmpty() ? Reply.fail(404, "未查询到绑定信息") : Reply.ok(cards);
        });
        s.route("hele/setBrInfo", req -> {
            String name = req.get("brxm", ""), id = req.get("sfzh", ""), phone = req.get("jtdh", "");
            if (name.isEmpty() || id.length() < 17 || phone.isEmpty()) return Reply.fail(400, "姓名、身份证号和手机号不能为空");
            String card = req.get("mzhm", "");
            if (!card.isEmpty() && s.find("registerPatients", "mzhm", card) != null) return Reply.fail(400, "该就诊卡号已被使用");
            for (int n = 100001; card.isEmpty(); n++) {
                if (s.find("registerPatients", "mzhm", String.valueOf(n)) == null) card = String.valueOf(n);
            }
            JSONObject p = new JSONObject(true);
            p.put("mzhm", card);
            p.put("brlx", "1");
            p.put("brxm", name);
            p.put("sfzh", id);
            p.put("jtdh", phone);
            p.put("brxb", req.get("brxb", ""));
            p.put("csny", req.get("csny", ""));
            s.list("registerPatients").add(p);
            JSONObject data = new JSONObject();
            data.put("mzhm", card);
            return Reply.ok(data);
        });

        s.route("talk/saleRule", req -> Reply.ok(s.list("packageSaleRules")));
        s.route("talk/PackageList", req -> Reply.ok(s.list("packageList")));
        s.route("talk/PackageTotal", req -> {
            Object price = price(s, req);
            return price instanceof Reply ? (Reply) price : Reply.ok(price);
        });
        s.route("talk/PackageCreate", req -> {
            Object price = price(s, req);
            if (price instanceof Reply) return (Reply) price;
            JSONObject p = (JSONObject) price;
            String paid = req.get("actuallyPaid", "");
            if (paid.isEmpty() || new BigDecimal(paid).compareTo(new BigDecimal(p.getString("total"))) != 0) {
                return Reply.fail(400, "金额有误，请返回重试");
            }
            JSONArray orders = s.list("packageOrders");
            JSONObject order = new JSONObject(true);
            order.put("id", orders.size() + 1);
            order.put("orderNo", "P" + System.currentTimeMillis() + (orders.size() + 1));
            order.put("huanxinId", req.get("huanxinId", ""));
            order.put("buyerName", req.get("huanxinId", ""));
            order.put("salesName", "");
            order.put("fromWhere", req.get("fromWhere", ""));
            order.put("remark", p.getString("activity"));
            order.put("orginalPrice", new BigDecimal(p.getString("originalPrice")));
            order.put("amountPayable", new BigDecimal(p.getString("total")));
            order.put("actuallyPaid", 0);
            boolean free = new BigDecimal(p.getString("total")).signum() == 0;
            order.put("pay", free ? "YES" : "NO");
            order.put("invoice", "NO");
            order.put("createdAt", now());
            order.put("total", p.getString("total"));
            order.put("payNo", "");
            order.put("orderItem", p.getJSONArray("items"));
            orders.add(order);
            JSONObject data = new JSONObject();
            data.put("orderNo", order.getString("orderNo"));
            return Reply.ok(data);
        });
        s.route("talk/PackageBuyList", req -> {
            JSONArray mine = new JSONArray();
            for (Object o : s.list("packageOrders")) {
                JSONObject order = (JSONObject) o;
                if (order.getString("huanxinId").equals(req.get("huanxinId"))) mine.add(0, order);
            }
            return Reply.ok(mine);
        });
        s.route("talk/package/myPackage", req -> {
            JSONArray mine = new JSONArray();
            for (Object o : s.list("packageOrders")) {
                JSONObject order = (JSONObject) o;
                if (!order.getString("pay").equals("YES") || !code(order.getString("huanxinId")).equals(req.get("heleNum"))) continue;
                for (Object i : order.getJSONArray("orderItem")) {
                    JSONObject pack = s.find("packageList", "id", ((JSONObject) i).getString("packageId"));
                    if (pack != null && !mine.contains(pack)) mine.add(pack);
                }
            }
            return Reply.ok(mine);
        });

        s.route("talk/pay/pingxx/charge", req -> charge(s, req));
    }

    /** The schedule tree, all of it or one department's one doctor; each session with its places left. */
    private static JSONObject tree(StubServer s, String deptCode, String doctorCode) {
        JSONArray depts = new JSONArray();
        for (Object d : s.list("registerDepartments")) {
            JSONObject dept = (JSONObject) d;
            if (deptCode != null && !dept.getString("id").equals(deptCode)) continue;
            JSONArray doctors = new JSONArray();
            for (Object o : s.list("registerDoctors")) {
                JSONObject doc = (JSONObject) o;
                if (!doc.getString("departmentCode").equals(dept.getString("id"))) continue;
                if (doctorCode != null && !doc.getString("code").equals(doctorCode)) continue;
                JSONObject out = (JSONObject) doc.clone();
                JSONArray treats = new JSONArray();
                for (Object x : s.list("registerSessions")) {
                    JSONObject session = (JSONObject) x;
                    if (session.getString("doctorCode").equals(doc.getString("code"))) treats.add(treats(s, session));
                }
                out.put("treats", treats);
                doctors.add(out);
            }
            JSONObject out = new JSONObject(true);
            out.put("id", dept.getString("id"));
            out.put("name", dept.getString("name"));
            out.put("doctorList", doctors);
            depts.add(out);
        }
        JSONObject hospital = new JSONObject(true);
        hospital.put("name", s.store.getJSONObject("registerHospital").getString("name"));
        hospital.put("departmentList", depts);
        JSONObject data = new JSONObject();
        data.put("hospitalList", new JSONArray(java.util.Collections.singletonList(hospital)));
        return data;
    }

    private static JSONObject treats(StubServer s, JSONObject session) {
        int left = 0, total = 0;
        for (Object o : s.list("registerSlots")) {
            JSONObject slot = (JSONObject) o;
            if (slot.getString("session").equals(session.getString("id"))) {
                left += slot.getIntValue("leaveCount");
                total++;
            }
        }
        JSONObject t = new JSONObject(true);
        for (String k : new String[]{"type", "timeSlice", "startTime", "endTime", "fee", "treatFee", "otherFee"}) {
            t.put(k, session.getString(k));
        }
        t.put("date", date(session));
        t.put("treatTime", session.getString("startTime") + "-" + session.getString("endTime"));
        t.put("totalCount", String.valueOf(total));
        t.put("leaveCount", String.valueOf(left));
        t.put("isHalt", "0");
        t.put("isTimeFlag", "0");
        return t;
    }

    private static JSONObject session(StubServer s, String doctorCode, String date, String timeSlice) {
        for (Object o : s.list("registerSessions")) {
            JSONObject session = (JSONObject) o;
            if (session.getString("doctorCode").equals(doctorCode) && date(session).equals(date)
                    && session.getString("timeSlice").equals(timeSlice)) {
                return session;
            }
        }
        return null;
    }

    /** Holds one place of a slot for the user: the order waits in state Lock for the booking. */
    private static Reply lock(StubServer s, Req req) {
        String user = req.get("userCode", ""), sqno = req.get("sqno", ""), doctorId = req.get("doctorId", "");
        if (user.isEmpty() || sqno.isEmpty() || doctorId.isEmpty()) return Reply.fail(400, "挂号信息不完整");
        JSONObject slot = s.find("registerSlots", "id", sqno);
        JSONObject session = slot == null ? null : s.find("registerSessions", "id", slot.getString("session"));
        if (session == null || !session.getString("doctorCode").equals(doctorId)
                || !date(session).equals(req.get("dayTime")) || !session.getString("timeSlice").equals(req.get("timeSlice"))) {
            return Reply.fail(404, "该号源不存在");
        }
        if (slot.getIntValue("leaveCount") <= 0) return Reply.fail(401, "该时段已约满，请选择其他时间");
        slot.put("leaveCount", slot.getIntValue("leaveCount") - 1);
        JSONObject doctor = s.find("registerDoctors", "code", doctorId);
        JSONObject dept = s.find("registerDepartments", "id", doctor.getString("departmentCode"));
        JSONArray orders = s.list("registerOrders");
        JSONObject order = new JSONObject(true);
        order.put("orderId", "R" + (10001 + orders.size()));
        order.put("userCode", user);
        order.put("appointmentStatus", "Lock");
        order.put("deptId", dept.getString("id"));
        order.put("deptName", dept.getString("name"));
        order.put("doctorId", doctorId);
        order.put("doctorName", doctor.getString("name"));
        order.put("dayTime", date(session));
        order.put("timeSlice", session.getString("timeSlice"));
        order.put("type", session.getString("type"));
        order.put("startTime", slot.getString("startTime"));
        order.put("endTime", slot.getString("endTime"));
        order.put("sqno", sqno);
        BigDecimal sum = BigDecimal.ZERO;
        for (String k : new String[]{"fee", "treatFee", "otherFee"}) {
            order.put(k, session.getString(k));
            sum = sum.add(new BigDecimal(session.getString(k)));
        }
        order.put("sumFee", String.valueOf(sum.doubleValue()));
        order.put("cardNo", "");
        order.put("jzhm", "");
        order.put("userName", "");
        order.put("updatedAt", now());
        orders.add(order);
        JSONObject data = new JSONObject();
        data.put("orderId", order.getString("orderId"));
        return Reply.ok(data);
    }

    /** Ends an order (state Release or Cancel) and gives its place back to the slot. */
    private static void release(StubServer s, JSONObject order, String state) {
        JSONObject slot = s.find("registerSlots", "id", order.getString("sqno"));
        slot.put("leaveCount", slot.getIntValue("leaveCount") + 1);
        order.put("appointmentStatus", state);
        order.put(state.equals("Cancel") ? "cancelledAt" : "releasedAt", now());
    }

    /**
     * Prices the packages chosen in the body's "buyItem" ({packageId: quantity}): the original price is
     * the sum of price × quantity; the sale rule with the highest threshold reached takes its amount off.
     * Answers {total, originalPrice, activity, items}, or a refusal (Reply).
     */
    private static Object price(StubServer s, Req req) {
        JSONObject buy = req.json == null ? null : req.json.getJSONObject("buyItem");
        if (buy == null || buy.isEmpty()) return Reply.fail(400, "请选择服务包");
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Object> e : buy.entrySet()) {
            JSONObject pack = s.find("packageList", "id", e.getKey());
            int quantity = buy.getIntValue(e.getKey());
            if (pack == null || quantity < 1) return Reply.fail(400, "服务包或数量有误");
            sum = sum.add(new BigDecimal(pack.getString("price")).multiply(BigDecimal.valueOf(quantity)));
            JSONObject item = new JSONObject(true);
            item.put("packageId", e.getKey());
            item.put("name", pack.getString("name"));
            item.put("price", pack.getString("price"));
            item.put("quantity", quantity);
            items.add(item);
        }
        JSONObject best = null;
        for (Object o : s.list("packageSaleRules")) {
            JSONObject rule = (JSONObject) o;
            if (sum.compareTo(rule.getBigDecimal("threshold")) >= 0
                    && (best == null || rule.getBigDecimal("threshold").compareTo(best.getBigDecimal("threshold")) > 0)) {
                best = rule;
            }
        }
        BigDecimal total = best == null ? sum : sum.subtract(best.getBigDecimal("minus"));
        JSONObject p = new JSONObject(true);
        p.put("total", plain(total));
        p.put("originalPrice", plain(sum));
        p.put("activity", best == null ? "无" : best.getString("name"));
        p.put("items", items);
        return p;
    }

    /**
     * A payment charge for an unpaid order: type 10002 a registration (orderNo = orderId, state
     * Appoint), type 10001 a package order; the amount (fen) must be the order's. Answers the charge
     * object that the payment SDK takes; a refusal is an HTTP 400.
     */
    private static Reply charge(StubServer s, Req req) {
        String type = req.get("type", ""), orderNo = req.get("orderNo", ""), channel = req.get("channel", "");
        long amount = req.getInt("amount", -1);
        BigDecimal due = null;
        String subject = null;
        if (type.equals("10002")) {
            JSONObject order = s.find("registerOrders", "orderId", orderNo);
            if (order != null && order.getString("appointmentStatus").equals("Appoint")) due = new BigDecimal(order.getString("sumFee"));
            subject = "预约挂号";
        } else if (type.equals("10001")) {
            JSONObject order = s.find("packageOrders", "orderNo", orderNo);
            if (order != null && order.getString("pay").equals("NO")) due = order.getBigDecimal("amountPayable");
            subject = "服务包";
        }
        String refusal = null;
        if (!channel.equals("alipay") && !channel.equals("wx")) refusal = "不支持的支付渠道";
        else if (due == null) refusal = "订单不存在或无需支付";
        else if (due.movePointRight(2).longValue() != amount) refusal = "支付金额与订单不符";
        if (refusal != null) {
            Reply r = Reply.fail(400, refusal);
            r.code = 400;
            return r;
        }
        JSONArray charges = s.list("charges");
        JSONObject c = new JSONObject(true);
        c.put("id", "ch_" + (100001 + charges.size()));
        c.put("object", "charge");
        c.put("created", System.currentTimeMillis() / 1000);
        c.put("livemode", false);
        c.put("paid", false);
        c.put("app", "app_stub");
        c.put("channel", channel);
        c.put("order_no", orderNo);
        c.put("amount", amount);
        c.put("currency", "cny");
        c.put("subject", subject);
        c.put("body", subject + " " + orderNo);
        c.put("client_ip", "127.0.0.1");
        JSONObject metadata = new JSONObject(true);
        metadata.put("userCode", req.get("userCode", ""));
        metadata.put("type", type);
        c.put("metadata", metadata);
        charges.add(c);
        return Reply.json(c);
    }

    /** The user code of a user name (the name without its two-letter prefix), as the app sends it. */
    private static String code(String user) {
        return user == null || user.length() < 2 ? "" : user.substring(2);
    }

    private static String date(JSONObject session) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, session.getIntValue("day"));
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String plain(BigDecimal d) {
        return d.stripTrailingZeros().toPlainString();
    }
}
