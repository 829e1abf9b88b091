/*
 * Shows the doctors stored in hele_user at once, then refreshes them. refresh asks the server for
 * each chat contact's profile, and one ProfileHandler counts the answers. When the last answer
 * arrives, the collected doctors are saved and the list is rebuilt from the database. Each refresh
 * has its own handler and doctor list, so answers to an earlier refresh never mix into a later
 * one.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.Constant;
import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.DoctorDetailActivity;
import cn.com.calrezo.patient.yanhuatalk.db.HeleUserDao;
import cn.com.calrezo.patient.yanhuatalk.domain.HeleUser;
import cn.com.calrezo.patient.yanhuatalk.domain.User;
import cn.com.calrezo.patient.yanhuatalk.domain.event.UserAddress;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import com.easemob.chat.EMContactManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 医生好友：聊天好友中的医生（资料取自服务器，存入 hele_user 表），点击看医生详情。
 * 待验证的好友请求数以 UserAddress 事件发出（医生好友页的角标）。
 */
public class DoctorListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView noDataTextView;
    /**
     * Backs the SimpleAdapter and also supplies the huanxinId that onItemClick reads, so both work
     * from the same order.
     */
    private List<Map<String, Object>> rows = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.fragment_doctor_list;
    }

    @Override
    protected void getBundleData() {
    }

    @Override
    protected void findViewById(View view) {
        listView = $(view, R.id.list);
        noDataTextView = $(view, R.id.tv_no_data);
    }

    @Override
    protected void initViewData() {
        // The stored list appears first, so the screen is not empty while the profiles load.
        show();
        refresh();
    }

    @Override
    protected void listener() {
        listView.setOnItemClickListener(this);
    }

    /** Loads the profile of each doctor among the chat contacts; the list is stored when all have answered. */
    public void refresh() {
        // Posted on each refresh, so the badge shows the current number of pending requests.
        EventBus.getDefault().post(new UserAddress(EMContactManager.getInstance().getContactRequests().size()));
        List<String> userNames = new ArrayList<>();
        for (String userName : DocTalkApplication.getInstance().getContactList().keySet()) {
            // The two placeholder entries of the contact list are not people, so they get no
            // profile request.
            if (!userName.equals(Constant.NEW_FRIENDS_USERNAME) && !userName.equals(Constant.GROUP_USERNAME)) {
                userNames.add(userName);
            }
        }
        // Handler() binds to the Looper of the thread that creates it, so handleMessage runs on
        // that thread; with no contacts at all, the constructor saves at once.
        Handler handler = new ProfileHandler(userNames.size());
        for (String userName : userNames) {
            WebService.getFriendInfo("doctor", null, getActivity(), userName, handler);
        }
    }

    private void show() {
        // save can run before findViewById has set the views; in that case nothing is drawn.
        if (listView == null) return;
        rows.clear();
        // The TreeMap orders the doctors by the natural order of the stored map's keys, so key "a"
        // comes before "b" and the rows keep a stable order.
        for (HeleUser doctor : new TreeMap<>(new HeleUserDao(getActivity()).getContactList()).values()) {
            Map<String, Object> row = new HashMap<>();
            row.put("huanxinId", doctor.getHuanxinId());
            row.put("name", doctor.getName());
            row.put("title", doctor.getTechnicalTitle());
            row.put("hospital", doctor.getHospital());
            row.put("department", doctor.getDepartment());
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.row_doctor,
                new String[]{"name", "title", "hospital", "department"},
                new int[]{R.id.tv_name, R.id.tv_tech_title, R.id.tv_hospital, R.id.tv_department}));
        // The empty text shows only when no doctor is stored.
        noDataTextView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes rows directly, because the adapter was built from that same list in the
        // same order.
        startActivity(new Intent(getActivity(), DoctorDetailActivity.class).putExtra("userId", (String) rows.get(position).get("huanxinId")));
    }

    /** Collects the profiles of one refresh; what 230 = a doctor's profile, 240 = not a doctor. */
    private class ProfileHandler extends Handler {
        private final List<HeleUser> doctors = new ArrayList<>();
        /**
         * The number of answers still due. Every message counts, whatever its what value, so the
         * list is saved only after each request has sent one message.
         */
        private int waiting;

        ProfileHandler(int waiting) {
            this.waiting = waiting;
            if (waiting == 0) save();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 230) {
                JSONObject info = (JSONObject) msg.obj;
                // optJSONObject gives null when the profile has no doctor object; hospital,
                // department and title then stay null.
                JSONObject doctor = info.optJSONObject("doctor");
                HeleUser user = new HeleUser();
                user.setHeleName(info.optString("heleNum"));
                user.setName(info.optString("name"));
                user.setMobile(info.optString("mobile"));
                user.setHuanxinId(info.optString("huanxinId"));
                user.setRole(Constant.DOCTOR);
                if (doctor != null) {
                    user.setHospital(doctor.optString("hospital"));
                    user.setDepartment(doctor.optString("department"));
                    user.setTechnicalTitle(doctor.optString("title"));
                }
                doctors.add(user);
                // The contact list is keyed by the names that refresh sent, so the contact is
                // found only when the returned huanxinId equals that name; its display name then
                // takes the profile's name.
                User contact = DocTalkApplication.getInstance().getContactList().get(user.getHuanxinId());
                if (contact != null) contact.setName(user.getName());
            }
            if (--waiting == 0) save();
        }

        private void save() {
            // getActivity is null once the fragment is detached; the collected answers are then
            // dropped instead of being saved.
            if (getActivity() == null) return;
            new HeleUserDao(getActivity()).saveContactList(doctors);
            show();
        }
    }
}
