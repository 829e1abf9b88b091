/*
 * Walks the booking, treatment-card and service-package screens of the app as a user would,
 * against a fresh StubServer started for every test. The steps section chains the screens: logIn
 * loads the profile, openDoctor and openSession open a doctor's sessions and time points,
 * holdTimePoint holds a place, and book confirms it. The helpers start activities from the intents
 * a screen launches, build fresh row views from list adapters, and poll with waitUntil while
 * idling the main looper. Assertions read the UI texts and the server's stored records
 * ("registerSlots", "registerOrders", "charges", "packageOrders" and others). Because the server
 * is new per test, order numbers start over at R10001 in each one.
 */
package com.lanmerel.patient.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.PatientCardActivity;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanmerel.patient.packageService.PackRecordListActivity;
import com.lanmerel.patient.packageService.PackageDetailsActivity;
import com.lanmerel.patient.packageService.PackagePayActivity;
import com.lanmerel.patient.packageService.PackageRecordActivity;
import com.lanmerel.patient.packageService.RecordPayActivity;
import com.lanmerel.patient.packageService.ServicePackageActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The registration, treatment card and service package jobs, each from its start screen through the
 * app's classes and the running server replacement (data: stubs/server/data/register.json; the user
 * 张梅, p_zhangmei, of core.json). Doctor 王立 (D01/E101) has tomorrow morning's session with the time
 * points 08:00 (2 places), 08:30 (1) and 09:00 (full), and a full session the day after.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test means held places, orders and charges never carry over. This is
        // why each test can expect its first order to be R10001.
        server = StubServer.start();
        PaymentRequest.checkoutVersions(DocTalkApplication.getInstance());
        // Reset before and after every test, so that a test that turns paid on cannot leave it on
        // for the next one.
        Pingpp.paidForTests = false;
    }

    @After
    public void stopServer() {
        Pingpp.paidForTests = false;
        server.stop();
    }

    /** Job 1: menu → departments and doctors → 王立's sessions; the full session shows full, a session opens its time points. */
    @Test
    public void pickDoctorSeesSessionsAndTimePoints() {
        logIn("100001");
        RegisterActivity register = next(start(RegisterChoiceActivity.class), R.id.iv_register, RegisterActivity.class);
        ListView doctors = (ListView) register.findViewById(R.id.listView_doctor);
        ListView departments = (ListView) register.findViewById(R.id.listView_departments);
        // The first department is selected by default, and its first doctor is listed before any
        // tap. Tapping department 1 replaces the doctor list, and tapping department 0 restores
        // it.
        waitUntil(() -> departments.getAdapter().getCount() == 2);
        assertEquals("王立", ((TreatDoctors) doctors.getAdapter().getItem(0)).getName());
        departments.performItemClick(departments, 1, 1);
        assertEquals("刘洋", ((TreatDoctors) doctors.getAdapter().getItem(0)).getName());
        departments.performItemClick(departments, 0, 0);
        RegisterDetailsActivity details = openDoctor(register);
        assertEquals("王立", text(details, R.id.tv_name));
        assertEquals("呼吸内科", text(details, R.id.tv_department));
        View session = row(details, R.id.listView, 0);
        // The session shows the sum of its time points' places: 2 + 1 + 0 = 3.
        assertEquals("剩余3", text(session, R.id.tv_num));
        assertEquals("选择时间", text(session, R.id.tv_next));
        assertEquals("已挂满", text(row(details, R.id.listView, 1), R.id.tv_next));

        GridView points = openSession(details, 0);
        assertEquals(3, points.getAdapter().getCount());
        // The grid lists all three time points, the full one included, as position 2.
        assertEquals("09:00", text(points.getAdapter().getView(2, null, points), R.id.ItemText));
        click(row(details, R.id.listView, 1).findViewById(R.id.layout));
        waitFor(200);
        // Tapping the full session does not open its grid. It stays GONE even after 200 ms.
        assertEquals(View.GONE, row(details, R.id.listView, 1).findViewById(R.id.list_grid_more).getVisibility());
        // back to the first session: its time points load again
        assertEquals(3, openSession(details, 0).getAdapter().getCount());
    }

    /** Job 2: a time point is held (one place less), confirmed with the card; the countdown then releases nothing. */
    @Test
    public void confirmedBookingKeepsItsPlace() {
        logIn("100001");
        NextRegisterActivity lock = holdTimePoint(0);
        // Holding the first time point takes one of its two places, so "101" goes from 2 to 1. The
        // order is stored with the status "Lock".
        assertEquals(1, slot("101").getIntValue("leaveCount"));
        assertEquals("Lock", order("R10001").getString("appointmentStatus"));
        // Keys other than Back must not finish the hold screen.
        lock.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(lock.isFinishing());

        click(lock, R.id.tv_next);
        Intent pay = started(lock, RegisterPayActivity.class);
        assertEquals("R10001", pay.getStringExtra("orderId"));
        // The booking fee passed to the pay screen as a string. It becomes 1500 in the charge
        // created by the pay tests.
        assertEquals("15.0", pay.getStringExtra("num"));
        JSONObject order = order("R10001");
        assertEquals("Appoint", order.getString("appointmentStatus"));
        assertEquals("100001", order.getString("cardNo"));
        assertEquals("张梅", order.getString("userName"));

        // Runs the clock past the 30 s countdown. Once the booking is confirmed, the status stays
        // "Appoint" and the place is not given back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(1000);
        assertEquals("Appoint", order("R10001").getString("appointmentStatus"));
        assertEquals(1, slot("101").getIntValue("leaveCount"));
    }

    /** Job 2, leaving: the Back key gives the place back; so does letting the 30 s run out. */
    @Test
    public void unconfirmedHoldIsReleased() {
        logIn("100001");
        NextRegisterActivity back = holdTimePoint(0);
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        // Back finishes the screen, and the server then marks the order "Release" and restores the
        // place from 1 to 2.
        waitUntil(() -> "Release".equals(order("R10001").getString("appointmentStatus")));
        assertEquals(2, slot("101").getIntValue("leaveCount"));

        NextRegisterActivity timeout = holdTimePoint(0);
        assertEquals(1, slot("101").getIntValue("leaveCount"));
        // The countdown may already have ticked once by the time the text is read, so either 30 or
        // 29 is accepted.
        assertTrue(text(timeout, R.id.tv_timeCount).matches("请在 (30|29) 秒内确认预约"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(timeout.isFinishing());
        // The second hold in this test gets the next order number, R10002.
        waitUntil(() -> "Release".equals(order("R10002").getString("appointmentStatus")));
        assertEquals(2, slot("101").getIntValue("leaveCount"));
    }

    /** Job 2: the last place is taken by someone else meanwhile; the hold is refused and the screen closes. */
    @Test
    public void holdOnAFullTimePointIsRefused() {
        logIn("100001");
        RegisterDetailsActivity details = openDoctor(next(start(RegisterChoiceActivity.class), R.id.iv_register, RegisterActivity.class));
        GridView points = openSession(details, 0);
        // The place is taken away on the server after the grid has loaded, so the app still offers
        // the time point. The server must refuse the hold, and no order must be stored.
        slot("102").put("leaveCount", 0);
        points.performItemClick(points, 1, 1);
        NextRegisterActivity lock = build(started(details, NextRegisterActivity.class), NextRegisterActivity.class);
        waitUntil(lock::isFinishing);
        assertEquals("该时段已约满，请选择其他时间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.list("registerOrders").size());
    }

    /** Job 3: paying a booking creates its charge (15 元 = 1500 fen); the payment stand-in answers unpaid. */
    @Test
    public void payBookingAnswersUnpaid() {
        logIn("100001");
        RegisterPayActivity pay = book();
        assertEquals("就诊卡号：100001", text(pay, R.id.tv_car));
        click(pay, R.id.tv_next);
        waitUntil(() -> "支付插件未安装".equals(ShadowToast.getTextOfLatestToast()));
        // The charge amount is in fen: 15 yuan gives 1500. The channel is the default one, because
        // no payment option was tapped.
        JSONObject charge = server.find("charges", "order_no", "R10001");
        assertEquals(1500, charge.getIntValue("amount"));
        assertEquals("wx", charge.getString("channel"));
        assertFalse(pay.isFinishing());
    }

    /** Job 3, paid (the stand-in set to paid by this test): success opens my registrations. */
    @Test
    public void payBookingPaidPath() {
        logIn("100001");
        RegisterPayActivity pay = book();
        // Tapping this option changes the charge's channel string, checked at 798. Paid is turned
        // on only after the choice and just before paying.
        click(pay, R.id.layout_zfb);
        Pingpp.paidForTests = true;
        click(pay, R.id.tv_next);
        started(pay, OrderListActivity.class);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals("alipay", server.find("charges", "order_no", "R10001").getString("channel"));
    }

    /** Job 4: cancel a booking on the first tab; on the second tab the buttons act on that tab's order. */
    @Test
    public void ordersCancelAndSecondTab() {
        logIn("100001");
        book();
        book();
        // The two bookings took both places of "101". The list shows the newer order, R10002,
        // first.
        OrderListActivity list = next(start(RegisterChoiceActivity.class), R.id.iv_list, OrderListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertTrue(text(row(list, R.id.listView, 0), R.id.tv_orderId).endsWith("R10002"));
        click(row(list, R.id.listView, 0).findViewById(R.id.tv_cancel));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否取消预约？", text(dialog.findViewById(R.id.tv_title)));
        click(dialog.findViewById(R.id.tv_next));
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        JSONObject cancelled = order("R10002");
        assertEquals("Cancel", cancelled.getString("appointmentStatus"));
        assertTrue(cancelled.containsKey("cancelledAt"));
        // Cancelling R10002 gives its place back, so "101" goes from 0 to 1. The server also
        // stamps the order with cancelledAt.
        assertEquals(1, slot("101").getIntValue("leaveCount"));

        OrderListActivity again = start(OrderListActivity.class);
        ListView rows2 = (ListView) again.findViewById(R.id.listView);
        waitUntil(() -> rows2.getAdapter().getCount() == 1);
        // On the second tab the only row is R10002, and its next button must open the pay screen
        // for that row's order, R10002.
        click(again, R.id.radio_yes);
        assertTrue(text(row(again, R.id.listView, 0), R.id.tv_orderId).endsWith("R10002"));
        click(row(again, R.id.listView, 0).findViewById(R.id.tv_next));
        assertEquals("R10002", started(again, RegisterPayActivity.class).getStringExtra("orderId"));
    }

    /** Job 5: booking without a card asks to link one; linking finds the hospital's cards by name and ID. */
    @Test
    public void linkTreatmentCard() {
        // Logging in with no card id leaves the user without a treatment card, so a booking
        // attempt asks to link one.
        logIn(null);
        RegisterDetailsActivity details = openDoctor(next(start(RegisterChoiceActivity.class), R.id.iv_register, RegisterActivity.class));
        GridView points = openSession(details, 0);
        points.performItemClick(points, 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您的账号还没有关联就诊卡，请关联就诊卡号，再进行预约挂号", text(ask.findViewById(R.id.tv_title)));
        click(ask.findViewById(R.id.tv_next));
        RelateRegisterActivity relate = build(started(details, RelateRegisterActivity.class), RelateRegisterActivity.class);

        click(relate, R.id.tv_next);
        // The submit with an empty name is refused before any lookup.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(relate, R.id.et_name, "李娜");
        type(relate, R.id.et_card, "320106199208150040");
        ListView cards = (ListView) relate.findViewById(R.id.listView);
        // The cards are looked up as the fields are typed, with no submit. Another person's name
        // and ID number list one card.
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        // corrected to her own name and ID number: her cards are looked up and listed instead
        ((EditText) relate.findViewById(R.id.et_name)).getText().clear();
        ((EditText) relate.findViewById(R.id.et_card)).getText().clear();
        type(relate, R.id.et_name, "张梅");
        type(relate, R.id.et_card, "320102199003070025");
        // The logged-in user's own name and ID number list two cards. The first is the one linked
        // at 856.
        waitUntil(() -> cards.getAdapter().getCount() == 2);
        assertEquals("张梅", text(row(relate, R.id.listView, 0), R.id.tv_name));
        assertEquals("社会保障卡", text(row(relate, R.id.listView, 1), R.id.tv_type));
        click(row(relate, R.id.listView, 0).findViewById(R.id.tv_relater));
        waitUntil(relate::isFinishing);
        // Linking updates the server's user record and also the in-memory current user, and the
        // check screen at 861 is then prefilled from them.
        assertEquals("100001", server.find("users", "huanxinId", "p_zhangmei").getString("treatCardId"));
        assertEquals("100001", WebService.getCurrentUser().getTreatCardId());

        CheckRegisterActivity check = start(CheckRegisterActivity.class);
        assertEquals("100001", text(check, R.id.et_treat_card));
        assertEquals("320102199003070025", text(check, R.id.et_card));
    }

    /** Job 5: a new card: an empty phone is refused (and named as such); then the card is created and linked. */
    @Test
    public void createTreatmentCard() {
        logIn(null);
        RelateRegisterActivity relate = start(RelateRegisterActivity.class);
        PatientCardActivity card = next(relate, R.id.layout_right, PatientCardActivity.class);
        type(card, R.id.et_name, "王芳");
        type(card, R.id.et_card, "320104198805060028");
        // The date field is filled from the ID number as it is typed, using the birth-date digits
        // (positions seven to fourteen) split by dashes.
        assertEquals("1988-05-06", text(card, R.id.tv_date));
        click(card, R.id.tv_next);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the count of patient records at three: nothing is created
        // without a phone.
        assertEquals(3, server.list("registerPatients").size());

        card.findViewById(R.id.but_woman).performClick();
        type(card, R.id.et_phone, "13800000011");
        click(card, R.id.tv_next);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderYeNoDialog);
        JSONObject record = server.find("registerPatients", "sfzh", "320104198805060028");
        assertEquals("王芳", record.getString("brxm"));
        // The woman button chosen at 879 is stored as sex code "2".
        assertEquals("2", record.getString("brxb"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_next));
        CheckRegisterActivity check = build(started(card, CheckRegisterActivity.class), CheckRegisterActivity.class);
        // The new record's card number is shown on the check screen and linked to the user on the
        // server.
        assertEquals(record.getString("mzhm"), text(check, R.id.et_treat_card));
        assertEquals(record.getString("mzhm"), server.find("users", "huanxinId", "p_zhangmei").getString("treatCardId"));
    }

    /** Job 6: choose packages and quantities in the list; the order holds that choice; paying answers unpaid. */
    @Test
    public void buyPackagesFromTheList() {
        logIn(null);
        PackagePayActivity pay = choosePackages();
        // One package at 199 plus two at 99 comes to 397. Over 300, 30 is taken off, giving 367,
        // which is charged as 36700 fen at 910.
        assertEquals("支付金额：367元", text(pay, R.id.tv_money));
        assertEquals("实际金额：397元", text(pay, R.id.tv_original_price));
        assertEquals("提      示：满300元减30元", text(pay, R.id.tv_activity));
        click(pay, R.id.tv_next);
        waitUntil(() -> "支付插件未安装".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = server.find("packageOrders", "huanxinId", "p_zhangmei");
        assertEquals("支付宝", order.getString("fromWhere"));
        assertEquals(2, order.getJSONArray("orderItem").size());
        // Package "2" was chosen with quantity 2 and every other item with 1, matching
        // choosePackages.
        for (Object item : order.getJSONArray("orderItem")) {
            JSONObject i = (JSONObject) item;
            assertEquals(i.getString("packageId").equals("2") ? 2 : 1, i.getIntValue("quantity"));
        }
        assertEquals("NO", order.getString("pay"));
        assertEquals(36700, server.find("charges", "order_no", order.getString("orderNo")).getIntValue("amount"));
    }

    /** Job 6 from a package's details: a price in jiao (19.9 元) is charged in full, 1990 fen. */
    @Test
    public void buyOnePackageFromItsDetails() {
        logIn(null);
        // The record is looked up by the integer id 2, and its price is set as the string "19.9".
        server.find("packageList", "id", 2).put("price", "19.9");
        ServicePackageActivity list = start(ServicePackageActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitUntil(() -> rows.getAdapter().getCount() == 3);
        click(row(list, R.id.listView, 1).findViewById(R.id.textView));
        PackageDetailsActivity details = build(started(list, PackageDetailsActivity.class), PackageDetailsActivity.class);
        assertEquals("19.9元", text(details, R.id.tv_money));
        PackagePayActivity pay = next(details, R.id.btn_buy_package, PackagePayActivity.class);
        assertEquals("支付金额：19.9元", text(pay, R.id.tv_money));
        click(pay, R.id.tv_next);
        waitUntil(() -> "支付插件未安装".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = server.find("packageOrders", "huanxinId", "p_zhangmei");
        // 19.9 yuan becomes 1990 fen.
        assertEquals(1990, server.find("charges", "order_no", order.getString("orderNo")).getIntValue("amount"));
    }

    /** Job 6: a row view recycled for another package shows and counts that package's quantity. */
    @Test
    public void recycledPackageRowKeepsEachQuantity() {
        logIn(null);
        ServicePackageActivity list = start(ServicePackageActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitUntil(() -> rows.getAdapter().getCount() == 3);
        View row = row(list, R.id.listView, 1);
        click(row.findViewById(R.id.but_number_add));
        // Rebinds the view of row 1, after its add button was tapped, to package 0. The view must
        // show package 0's own quantity, 1, not the count left over from row 1.
        rows.getAdapter().getView(0, row, rows);
        assertEquals("1", text(row, R.id.tv_number));
        click(row.findViewById(R.id.but_number_add));
        click(row.findViewById(R.id.layout_check));
        // Only the package checked on the recycled row appears, with the 2 its add button gave it.
        // Row 1's earlier increment is not counted, because that package was never checked.
        assertEquals("{\"1\":2}", ServicePackageActivity.getJson().toString());
    }

    /** Job 7: the purchase records list the order and its items; an unpaid order is paid again (paid path). */
    @Test
    public void purchaseRecordsAndPayingAnUnpaidOrder() {
        logIn(null);
        click(choosePackages(), R.id.tv_next);
        // The order is stored only after the pay request reaches the server, so the records screen
        // is opened only once it exists.
        waitUntil(() -> server.find("packageOrders", "huanxinId", "p_zhangmei") != null);
        PackageRecordActivity records = start(PackageRecordActivity.class);
        ListView rows = (ListView) records.findViewById(R.id.listView);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("未支付", text(row(records, R.id.listView, 0), R.id.tv_state));
        rows.performItemClick(rows, 0, 0);
        PackRecordListActivity items = build(started(records, PackRecordListActivity.class), PackRecordListActivity.class);
        assertEquals(2, ((ListView) items.findViewById(R.id.listView)).getAdapter().getCount());

        click(row(records, R.id.listView, 0).findViewById(R.id.tv_pay));
        RecordPayActivity pay = build(started(records, RecordPayActivity.class), RecordPayActivity.class);
        Pingpp.paidForTests = true;
        click(pay, R.id.tv_next);
        started(pay, PackageRecordActivity.class);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject order = server.find("packageOrders", "huanxinId", "p_zhangmei");
        // Paying the unpaid order again charges the same 36700 fen as the first attempt.
        assertEquals(36700, server.find("charges", "order_no", order.getString("orderNo")).getIntValue("amount"));
    }

    // ---- steps ----

    /** The user 张梅 logged in as the app keeps it: the user name, then the profile read from the server. */
    private void logIn(String treatCardId) {
        // Only a non-null id is written. With null, whatever the user record already holds stays
        // as it is.
        if (treatCardId != null) {
            server.find("users", "huanxinId", "p_zhangmei").put("treatCardId", treatCardId);
        }
        DocTalkApplication.getInstance().setUserName("p_zhangmei");
        // A one-element array, so that the anonymous handler can hand the reply object back to
        // this method.
        final Object[] reply = new Object[1];
        WebService.getPersonInfo("patient", null, DocTalkApplication.getInstance(), "p_zhangmei",
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        reply[0] = msg.obj;
                    }
                });
        waitUntil(() -> reply[0] != null);
        // The app's current user is set from the profile as the server returned it. Screens that
        // read it, such as the card checks, then see the server's data.
        WebService.setCurrentUser(JSON.parseObject(reply[0].toString(), CurrentUser.class));
    }

    /** From the picker to the first doctor's page, its sessions loaded. */
    private RegisterDetailsActivity openDoctor(RegisterActivity register) {
        ListView doctors = (ListView) register.findViewById(R.id.listView_doctor);
        waitUntil(() -> doctors.getAdapter().getCount() > 0);
        doctors.performItemClick(doctors, 0, 0);
        Intent intent = started(register, RegisterDetailsActivity.class);
        // The page reloads the sessions at once (replacing them); wait for that before tapping.
        TreatDoctors doctor = (TreatDoctors) intent.getSerializableExtra("TreatDoctors");
        // The first session object is kept so that the wait at 1002 can detect, by identity, that
        // the page has replaced it with a reloaded one.
        Treats first = doctor.getTreats().get(0);
        RegisterDetailsActivity details = build(intent, RegisterDetailsActivity.class);
        waitUntil(() -> doctor.getTreats().get(0) != first);
        return details;
    }

    private GridView openSession(RegisterDetailsActivity details, int position) {
        click(row(details, R.id.listView, position).findViewById(R.id.layout));
        waitUntil(() -> {
            // The row is rebuilt on each poll, because row() returns a fresh view bound to the
            // adapter's current data.
            GridView g = (GridView) row(details, R.id.listView, position).findViewById(R.id.list_grid_more);
            return g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        return (GridView) row(details, R.id.listView, position).findViewById(R.id.list_grid_more);
    }

    /** Job 1 → 2: tomorrow morning's time point `point` of 王立 held; the order number shown. */
    private NextRegisterActivity holdTimePoint(int point) {
        RegisterDetailsActivity details = openDoctor(next(start(RegisterChoiceActivity.class), R.id.iv_register, RegisterActivity.class));
        GridView points = openSession(details, 0);
        // The grid position is also passed as the item id. Position 0 is the first time point,
        // backed by slot "101".
        points.performItemClick(points, point, point);
        NextRegisterActivity lock = build(started(details, NextRegisterActivity.class), NextRegisterActivity.class);
        // The hold counts as done only once the server has answered with an order number starting
        // with R.
        waitUntil(() -> text(lock, R.id.tv_order).startsWith("订 单 号：R"));
        return lock;
    }

    private RegisterPayActivity book() {
        NextRegisterActivity lock = holdTimePoint(0);
        click(lock, R.id.tv_next);
        // Confirming the held booking opens the pay screen. Each call holds and confirms one more
        // place of the first time point.
        return build(started(lock, RegisterPayActivity.class), RegisterPayActivity.class);
    }

    /** Job 6 up to the pay screen: 1 × package 1 (199) and 2 × package 2 (99); nothing chosen is refused first. */
    private PackagePayActivity choosePackages() {
        ServicePackageActivity list = start(ServicePackageActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitUntil(() -> rows.getAdapter().getCount() == 3);
        click(list, R.id.tv_next);
        // Submitting with nothing checked is refused with a toast, and no screen is started.
        assertEquals("请选择服务包", ShadowToast.getTextOfLatestToast());
        click(row(list, R.id.listView, 0).findViewById(R.id.layout_check));
        View second = row(list, R.id.listView, 1);
        click(second.findViewById(R.id.layout_check));
        // Checking the second package and tapping add once gives it quantity 2, as
        // buyPackagesFromTheList checks.
        click(second.findViewById(R.id.but_number_add));
        click(list, R.id.tv_next);
        return build(started(list, PackagePayActivity.class), PackagePayActivity.class);
    }

    // ---- helpers ----

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static <T extends Activity> T build(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks id in from and builds the activity it starts. */
    private static <T extends Activity> T next(Activity from, int id, Class<T> type) {
        click(from, id);
        return build(started(from, type), type);
    }

    private static Intent started(Activity from, Class<? extends Activity> type) {
        // Waits for the screen to start an activity, then takes the intent off the queue, so that
        // a later call sees only the activities started after it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A fresh row view of the list, bound with its listeners as the adapter binds it. */
    private static View row(Activity a, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        // Passing null as the convert view makes the adapter inflate a new row. Its clicks reach
        // the adapter's listeners, but the view is not the one the ListView shows.
        return list.getAdapter().getView(position, null, list);
    }

    private JSONObject slot(String id) {
        return server.find("registerSlots", "id", id);
    }

    private JSONObject order(String id) {
        return server.find("registerOrders", "orderId", id);
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Up to 300 rounds of idle plus 20 ms, about 6 s. On failure the message includes the
        // latest toast, which often gives the app's error.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            waitFor(20);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void waitFor(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapped so that callers and lambdas need not declare InterruptedException.
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text at the end of the field, as keys do (the same Editable changes). */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).getText().append(text);
        // Appending to the field's Editable triggers its text watchers, which the lookups and the
        // date fill depend on. Idling then runs the work they posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View v) {
        // Fails the test if the view has no click listener, instead of silently doing nothing.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        // Every view passed here must be a TextView. Any other view fails with a
        // ClassCastException.
        return ((TextView) v).getText().toString();
    }
}
