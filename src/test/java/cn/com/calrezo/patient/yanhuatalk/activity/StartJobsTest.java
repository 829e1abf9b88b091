/*
 * End-to-end Robolectric tests that drive the app's screens by clicking and typing, while a stub
 * server answers its requests and records what they send. A test follows each screen change by
 * taking the intent the previous activity fired and building the expected activity from it. It
 * then checks both the screens and the server's stored records. Every activity built goes into
 * controllers, so the @After step tears it down before the server stops. Each wait idles the main
 * looper between checks, because the app's replies arrive from other threads.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.utils.Constant;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;
import cn.com.calrezo.patient.yanhuatalk.activity.home.AddressFragment;
import cn.com.calrezo.patient.yanhuatalk.activity.login.InformationHeightWeightActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.login.InformationSexActivity;
import cn.com.calrezo.patient.yanhuatalk.activity.login.InformationTimeActivity;
import cn.com.calrezo.patient.yanhuatalk.fragment.DossierFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.ThreeFragment;
import cn.com.calrezo.patient.yanhuatalk.fragment.home.HomeFragment;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.widget.BabyDate;

import com.lanmerel.patient.running.StepCounterService;
import com.lanmerel.patient.smartone.MainSlidingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start jobs, each from the launcher (LoginActivity) through the app's classes and the running
 * server replacement: registration by phone, log-in, first-login binding, profile wizard, settings,
 * password recovery, and the refusals they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private StubServer server;
    /**
     * Filled by build, so stopServer can pause, stop and destroy every activity a test created.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        WebService.useServerSetting();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : controllers) {
            // Activities are torn down before the server stops, in the order they were built.
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Phone 13700000003 is 李娜's phone in the hospital records: register, log in, bind, reach the main screen. */
    @Test
    public void registerByPhoneLogInAndBindHospitalRecord() {
        LoginActivity login = register("13700000003", "lina", "123456");
        ImproveInformationActivity improve = logIn(login, "lina", "123456", ImproveInformationActivity.class);
        assertEquals("p_lina", improve.getIntent().getStringExtra("huanxinId"));
        // The mobile field is filled after the screen opens, so the test waits for it before
        // typing into the other fields.
        waitUntil(() -> text(improve, R.id.et_mobile).equals("13700000003"));
        type(improve, R.id.edit_name, "李娜");
        type(improve, R.id.edit_id, "320106199208150040");
        click(improve, R.id.btn_confirm);
        mainStarted(improve);
        JSONObject user = server.find("users", "huanxinId", "p_lina");
        assertEquals("320106199208150040", user.getString("idNum"));
        assertEquals("李娜", user.getString("name"));
        // The stored birthday matches the date digits inside the typed ID number, 19920815,
        // written with dashes.
        assertEquals("1992-08-15", user.getString("birthday"));
        assertEquals(1, server.list("bindings").size());
        assertEquals("2027-05-02", BabyDate.getDueDay(improve));
    }

    /** The hospital has another phone for this ID: BindingActivity verifies that phone, then binds. */
    @Test
    public void hospitalPhoneDiffersBindingVerifiesIt() {
        LoginActivity login = register("13600000005", "nana", "654321");
        ImproveInformationActivity improve = logIn(login, "nana", "654321", ImproveInformationActivity.class);
        waitUntil(() -> text(improve, R.id.et_mobile).equals("13600000005"));
        type(improve, R.id.edit_name, "李娜");
        type(improve, R.id.edit_id, "320106199208150040");
        click(improve, R.id.btn_confirm);
        BindingActivity binding = next(improve, BindingActivity.class);
        // fubao_mobile carries the phone the hospital has for this ID, which differs from the
        // registered one, so the code is sent to that phone.
        assertEquals("13700000003", binding.getIntent().getStringExtra("fubao_mobile"));
        click(binding, R.id.btn_register);
        waitUntil(() -> server.find("codes", "phone", "13700000003") != null);
        // A wrong code is tried first to check the refusal toast; the real code is then read from
        // the server's stored codes.
        type(binding, R.id.verification_code, "000000");
        click(binding, R.id.btn_confirm);
        waitUntil(() -> "验证码输入有误！".equals(ShadowToast.getTextOfLatestToast()));
        type(binding, R.id.verification_code, code("13700000003"));
        click(binding, R.id.btn_confirm);
        mainStarted(binding);
        assertEquals(1, server.list("bindings").size());
    }

    /** The main screen shows one of its three tabs at a time; the home grid's 咨询投诉 offers the hotline. */
    @Test
    public void mainScreenTabsAndComplaintHotline() {
        MainActivity main = logIn(launch(), "zhangmei", "123456", MainActivity.class);
        assertShown(main, HomeFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the main screen must also start the step counter service.
        assertEquals(StepCounterService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        click(main, R.id.tab_doctor);
        assertShown(main, AddressFragment.class);
        click(main, R.id.tab_dossier);
        assertShown(main, DossierFragment.class);
        click(main, R.id.tab_home);
        assertShown(main, HomeFragment.class);
        GridView grid = main.findViewById(R.id.gridView);
        // Position 3 of the home grid is the complaint entry. performItemClick with a null view
        // calls the grid's item listener directly.
        grid.performItemClick(null, 3, 3);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "咨询投诉电话：025-86660000".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must start an ACTION_CALL intent for the number shown in the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:025-86660000", call.getDataString());
    }

    /** The tab of that class is the one shown; the tabs shown before are hidden. */
    private static void assertShown(MainActivity main, Class<? extends Fragment> tab) {
        shadowOf(Looper.getMainLooper()).idle();
        boolean found = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            found |= f.getClass() == tab;
            // For each fragment, hidden must be true exactly when its class is not the expected
            // tab; the fragment's class name labels a failure.
            assertEquals(f.getClass().getSimpleName(), f.getClass() != tab, f.isHidden());
        }
        // found makes sure the expected tab exists at all, since an empty fragment list would
        // otherwise pass.
        assertTrue(found);
    }

    /** 王芳 has no height and weight yet: 呼吸慢病监测 opens the wizard 1/3 → 3/3, which sends what the wheels show. */
    @Test
    public void profileWizardSendsWhatTheWheelsShow() {
        MainActivity main = logIn(launch(), "wangfang", "123456", MainActivity.class);
        click(main, R.id.layout_sliding);
        InformationSexActivity sex = next(next(main, MainSlidingActivity.class), InformationSexActivity.class);
        assertTrue(((RadioButton) sex.findViewById(R.id.btn_woman)).isChecked());
        sex.findViewById(R.id.btn_man).performClick();
        click(sex, R.id.btn_next);
        InformationTimeActivity time = next(sex, InformationTimeActivity.class);
        assertEquals("1988-6-1", text(time, R.id.tv_time));
        // Year +2 and month -4 turn 1988-6-1 into 1990-2-1, so each drag step moves one item.
        drag(time.findViewById(R.id.select_date_wheel_year_wheel), 2);
        drag(time.findViewById(R.id.select_date_month_wheel), -4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990年2月1日", text(time, R.id.tv_time));
        click(time, R.id.btn_next);
        InformationHeightWeightActivity hw = next(time, InformationHeightWeightActivity.class);
        assertEquals("身高：170cm", text(hw, R.id.tv_height));
        drag(hw.findViewById(R.id.select_height_wheel), -8);
        drag(hw.findViewById(R.id.select_weight_wheel), 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("身高：162cm", text(hw, R.id.tv_height));
        // BMI 22.1 follows from 58 kg over 1.62 m squared: 58 / 2.6244 ≈ 22.10.
        assertTrue(text(hw, R.id.tv_bmi), text(hw, R.id.tv_bmi).startsWith("BMI=22.1 "));
        click(hw, R.id.btn_finish);
        mainStarted(hw);
        JSONObject user = server.find("users", "huanxinId", "p_wangfang");
        assertEquals("男", user.getString("gender"));
        // The birthday reaches the server without zero padding, as the wheel screen shows it.
        assertEquals("1990-2-1", user.getString("birthday"));
        assertEquals("162", user.getString("height"));
        assertEquals("58.0", user.getString("weight"));
    }

    /** Settings (呼吸慢病监测 → 3rd tab → edit): contact, phone, ID number and avatar reach the server and come back on the next log-in. */
    @Test
    public void settingsChangesComeBackFromServer() {
        MainActivity main = logIn(launch(), "zhangmei", "123456", MainActivity.class);
        click(main, R.id.layout_sliding);
        MainSlidingActivity sliding = next(main, MainSlidingActivity.class);
        click(sliding, R.id.layout_three);
        // The gender row lives in ThreeFragment's view, so the fragment is looked up among the
        // sliding screen's fragments; its dialog's confirm button leads on to SetActivity.
        for (Fragment f : sliding.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThreeFragment) {
                f.getView().findViewById(R.id.tv_gender).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        SetActivity set = next(sliding, SetActivity.class);
        assertEquals("张强", text(set, R.id.text_contact_set));
        // The mobile, contact and ID editors share the field and finish-button ids that edit uses.
        edit(set, R.id.layout_mobile, MobileSetActivity.class, "mobile", "13900001111");
        edit(set, R.id.layout_contact, ContactSetActivity.class, "contact", "李刚");
        edit(set, R.id.layout_idno, IdNumSetActivity.class, "idno", "320102199003070033");
        IdNumSetActivity idEditor = build(IdNumSetActivity.class, null);
        // A KEYCODE_X key event checks that the ID field accepts the letter X, which ID numbers
        // may end in.
        idEditor.findViewById(R.id.edit_idnum).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        assertEquals("X", text(idEditor, R.id.edit_idnum));
        assertEquals("320102199003070033", text(set, R.id.text_idno_set));
        assertEquals("13900001111", text(set, R.id.text_mobile_set));
        // The new phone must also reach the current user held by WebService, not only the screen.
        assertEquals("13900001111", WebService.getCurrentUser().getPatient().getLinktel());
        JSONObject user = server.find("users", "huanxinId", "p_zhangmei");
        // Polled because the edits reach the server after the screens have already changed.
        waitUntil(() -> "320102199003070033".equals(user.getString("idNum")) && "李刚".equals(user.getJSONObject("patient").getString("linkman"))
                && "13900001111".equals(user.getJSONObject("patient").getString("linktel")));
        avatar(set);
        next(set, AvatarActivity.class);
        // Logging in again reloads the user from the server, so a fresh SetActivity showing the
        // new values proves they were stored there.
        logIn(launch(), "zhangmei", "123456", null);
        SetActivity again = build(SetActivity.class, null);
        assertEquals("李刚", text(again, R.id.text_contact_set));
        assertEquals("13900001111", text(again, R.id.text_mobile_set));
        assertEquals("320102199003070033", text(again, R.id.text_idno_set));
    }

    /** A phone already known: a patient's goes back to log-in, a doctor-side user's signs up with that account. */
    @Test
    public void registerWithKnownPhones() {
        PhoneRegisterActivity phoneRegister = phoneRegister(launch(), "13800000001");
        click(phoneRegister, R.id.tv_declare);
        next(phoneRegister, DeclareActivity.class);
        click(phoneRegister, R.id.btn_confirm);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该手机号已注册！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(phoneRegister, LoginActivity.class);

        phoneRegister = phoneRegister(launch(), "13900000002");
        click(phoneRegister, R.id.btn_confirm);
        // A doctor-side user's phone leads instead to OldRegisterActivity, which names the
        // existing account and continues to log-in with it.
        OldRegisterActivity old = next(phoneRegister, OldRegisterActivity.class);
        assertEquals("已有账号：wangjian", text(old, R.id.username));
        click(old, R.id.btn_confirm);
        logIn(next(old, LoginActivity.class), "wangjian", "123456", ImproveInformationActivity.class);
    }

    /** 切换服务器: the choice is kept and shown checked the next time. */
    @Test
    public void serverSwitchIsKept() {
        LoginActivity login = launch();
        click(login, R.id.tv_checkout);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_z)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_c).performClick();
        // Choosing radio_c stores CHECK_VERSIONS_NO under Constant.CHECK_VERSIONS; the dialog
        // opened again must show radio_c checked.
        assertEquals("CHECK_VERSIONS_NO", SPUtil.get(Constant.CHECK_VERSIONS, "", login));
        click(login, R.id.tv_checkout);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_c)).isChecked());
    }

    /** Forgotten password: code to the registered phone, new password, log-in with it. */
    @Test
    public void recoverPasswordThenLogInWithTheNewOne() {
        LoginActivity login = launch();
        click(login, R.id.tv_recovery);
        RecoveryActivity recovery = next(login, RecoveryActivity.class);
        type(recovery, R.id.phone, "13811112222");
        click(recovery, R.id.btn_register);
        // An unregistered phone is refused before any code is sent.
        waitUntil(() -> "该手机号尚未注册！！".equals(ShadowToast.getTextOfLatestToast()));
        type(recovery, R.id.phone, "13800000001");
        click(recovery, R.id.btn_register);
        waitUntil(() -> server.find("codes", "phone", "13800000001") != null);
        type(recovery, R.id.verification_code, code("13800000001"));
        click(recovery, R.id.btn_confirm);
        ResetPasswordActivity reset = next(recovery, ResetPasswordActivity.class);
        type(reset, R.id.password, "abc12345");
        type(reset, R.id.confirm_password, "abc12346");
        click(reset, R.id.btn_confirm);
        // A mismatched confirmation is refused with no server round trip, so the toast is read at
        // once.
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.confirm_password, "abc12345");
        click(reset, R.id.btn_confirm);
        LoginActivity again = next(reset, LoginActivity.class);
        logIn(again, "zhangmei", "abc12345", null);
    }

    /** Refusals: wrong password, empty password, empty name, a bad ID number and one the hospital lacks on the first-login screen. */
    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        LoginActivity login = launch();
        type(login, R.id.username, "zhangmei");
        type(login, R.id.password, "");
        click(login, R.id.btn_login);
        // An empty password is refused locally and checked at once; the wrong password needs the
        // server, so that check waits.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password, "wrong1");
        click(login, R.id.btn_login);
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused log-in must start no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Built directly with a huanxinId extra, so this first-login screen is reached without a
        // new registration.
        ImproveInformationActivity improve = build(ImproveInformationActivity.class,
                new Intent().putExtra("huanxinId", "p_zhangmei"));
        type(improve, R.id.edit_id, "320106199208150040");
        click(improve, R.id.btn_confirm);
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        type(improve, R.id.edit_name, "李娜");
        type(improve, R.id.edit_id, "320106199208150041");
        click(improve, R.id.btn_confirm);
        // One changed final digit makes the ID fail the app's own check, which refuses it without
        // a request.
        assertEquals("身份证号不符合规范！", ShadowToast.getTextOfLatestToast());
        type(improve, R.id.edit_id, "320102199003070033");
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            // Toasts are reset before each try, so the second try must show the failure again
            // instead of matching the first toast.
            click(improve, R.id.btn_confirm);
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("核对医院身份信息失败"));
        }
        // Rerouting the interface path to answer 500 sends the next try through the
        // network-failure branch.
        server.route("api/interface.aspx", req -> {
            StubServer.Reply busy = StubServer.Reply.text("busy");
            busy.code = 500;
            return busy;
        });
        click(improve, R.id.btn_confirm);
        waitUntil(() -> "操作失败，请检查你的网络！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opening and closing the log-in screen again and again leaves no request threads behind. */
    @Test
    public void reopenedScreensLeaveNoThreadsBehind() {
        // One warm-up cycle runs first, so threads that are created only once are already in the
        // baseline. The four later cycles must then add fewer than four threads.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        int threads = Thread.activeCount();
        for (int i = 0; i < 4; i++) Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        assertTrue(Thread.activeCount() + " threads", Thread.activeCount() < threads + 4);
    }

    // ---- helpers ----

    private LoginActivity launch() {
        // Uses the manifest's launch intent, so the log-in screen gets the same intent as a real
        // start.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return build(LoginActivity.class, intent);
    }

    /** 手机号注册 → the code sent to phone typed in. */
    private PhoneRegisterActivity phoneRegister(LoginActivity login, String phone) {
        click(login, R.id.tv_register);
        PhoneRegisterActivity phoneRegister = next(login, PhoneRegisterActivity.class);
        type(phoneRegister, R.id.phone, phone);
        click(phoneRegister, R.id.btn_register);
        // The code is read from the server's records once the request has stored it.
        waitUntil(() -> server.find("codes", "phone", phone) != null);
        type(phoneRegister, R.id.verification_code, code(phone));
        return phoneRegister;
    }

    /** Registers through 手机号注册 → code → new account; returns the log-in screen it ends on. */
    private LoginActivity register(String phone, String user, String password) {
        PhoneRegisterActivity phoneRegister = phoneRegister(launch(), phone);
        click(phoneRegister, R.id.btn_confirm);
        NewRegisterActivity newRegister = next(phoneRegister, NewRegisterActivity.class);
        type(newRegister, R.id.username, user);
        type(newRegister, R.id.password, password);
        type(newRegister, R.id.confirm_password, password);
        click(newRegister, R.id.btn_confirm);
        LoginActivity again = next(newRegister, LoginActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        return again;
    }

    /** Logs in; expects the given next screen, or the main screen (null). */
    private <T extends Activity> T logIn(LoginActivity login, String user, String password, Class<T> expected) {
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        click(login, R.id.btn_login);
        if (expected == null) {
            // With no expected class, the main screen must start and nothing is returned.
            mainStarted(login);
            return null;
        }
        return next(login, expected);
    }

    private void mainStarted(Activity from) {
        // peek waits without consuming the intent; getNextStartedActivity then consumes it, so a
        // later check sees only newer intents.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens an editor from a settings row, types the value and saves; hands the result back. */
    private void edit(SetActivity set, int row, Class<? extends Activity> editor, String extra, String value) {
        click(set, row);
        // The editor intent is taken from the shadow and built by hand, and its result is fed back
        // with receiveResult because Robolectric does not run activities for results.
        Intent intent = shadowOf(set).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        Activity a = build(editor, intent);
        type(a, R.id.edit_idnum, value);
        click(a, R.id.iv_idnumfinish);
        // The editor must finish with result code 101 and the value under the given extra; the
        // same code is handed back to SetActivity.
        assertEquals(101, shadowOf(a).getResultCode());
        assertEquals(value, shadowOf(a).getResultIntent().getStringExtra(extra));
        shadowOf(set).receiveResult(intent, 101, shadowOf(a).getResultIntent());
    }

    /** 设置头像 → 选择本地图片 → crop → the picture is uploaded (multipart) and kept by the server. */
    private void avatar(SetActivity set) {
        click(set, R.id.layout_avatar);
        // Item 0 of the avatar dialog picks a local picture; the pick result carries a content
        // URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(set).getNextStartedActivity();
        assertEquals("android.intent.action.PICK", pick.getAction());
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(set).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        try {
            // The cropped picture is written to the file the app is expected to read, before the
            // crop result is delivered.
            Files.write(new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload ends when the server's user record holds an avatar path ending in this user's
        // file name.
        waitUntil(() -> String.valueOf(server.find("users", "huanxinId", "p_zhangmei").getString("avatar")).endsWith("avatar/lanmerel/avatar/p_zhangmei.jpg"));
        click(set, R.id.image_avatar_set);
    }

    private String code(String phone) {
        return server.find("codes", "phone", phone).getString("code");
    }

    private <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when a different activity was started than the one expected.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return build(expected, intent);
    }

    /** Creates and shows an activity; the test destroys it at its end (EventBus and chat listeners go with it). */
    private <T extends Activity> T build(Class<T> c, Intent intent) {
        // setup runs create, start and resume; the controller is kept so the activity is destroyed
        // after the test.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Waits up to 60 seconds, idling the main looper before each check and sleeping 20 ms
        // between checks. A timeout fails with the latest toast, which usually names the refusal.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here. Idling afterwards runs the work the click posted.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags a wheel by steps items (positive: to later items). */
    private static void drag(View wheel, int steps) {
        // One item is taken as 36 dp. At density 1 and steps 2, the finger moves up 36 px and then
        // 72 px from the middle.
        float step = 36 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The move and up events are 50 ms apart and the finger moves upward, which scrolls toward
        // later items for positive steps.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - steps * step / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - steps * step, 0));
    }
}
