/*
 * Shows departments and their doctors in two linked lists for booking. onCreate first creates the
 * two empty lists, then starts the WebService.getRegister request and binds adapters to those same
 * list objects, so the handler only has to fill the lists and call notifyDataSetChanged. When a
 * message with what 402 arrives carrying a JSON body with status 200, the first hospital's
 * departments are appended and the first department's doctors are shown by default. Tapping a
 * department swaps the doctor list, and tapping a doctor opens RegisterDetailsActivity with the
 * current department name, its id and the chosen doctor.
 */
package com.lanmerel.patient.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.activity.BaseActivity;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ListView listViewDepartments;
    private ListView listViewDoctor;
    private ImageView backImageView;
    private TextView titleTextView;
    private RegisterDepartmentsAdapter departmentsAdapter;
    private RegisterDoctorAdapter doctorAdapter;

    /**
     * Shared with the adapters by reference; every change must be followed by a notify call on the
     * matching adapter to reach the screen.
     */
    private List<TreatDepartments> departmentsList;
    private List<TreatDoctors> doctorsList;
    private ProgressDialog progressDialog;

    private ImageView iv_right;
    private TextView tv_right;
    /**
     * Name and id of the department whose doctors are listed; a doctor tap sends these along, so
     * they must track the department selection.
     */
    private String titleName;
    private String deptId;
    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 402:
                    progressDialog.dismiss();
                    // The progress dialog is dismissed before parsing, so it closes on any 402
                    // reply, whether or not the status is 200.
                    TreatBean treatBean=JSON.parseObject(msg.obj.toString(),TreatBean.class);
                    if (treatBean.getStatus()==200){
                        // Only the first hospital in the reply is used, and its departments are
                        // appended to any entries already in the list.
                        departmentsList.addAll(treatBean.getData().getHospitalList().get(0).getDepartmentList());
                        if (departmentsList.size()>0){
                            doctorsList.addAll(departmentsList.get(0).getDoctorList());
                        }
                        departmentsAdapter.notifyDataSetChanged();
                        doctorAdapter.notifyDataSetChanged();
                        if (departmentsList.size()>0){
                            // Defaults the selection to the first department, so a doctor tap
                            // before any department tap still sends a matching name and id.
                            titleName=departmentsList.get(0).getName();
                            deptId=departmentsList.get(0).getId();
                        }
                    }
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
        initListener();
    }

    /**
     * The lists are created here, before initData runs, because the adapters are built on these
     * same instances.
     */
    private void initView() {
        departmentsList=new ArrayList<>();
        doctorsList=new ArrayList<>();
        backImageView= (ImageView) findViewById(R.id.iv_back);
        titleTextView= (TextView) findViewById(R.id.tv_title);
        listViewDepartments= (ListView) findViewById(R.id.listView_departments);
        listViewDoctor= (ListView) findViewById(R.id.listView_doctor);
        iv_right= (ImageView) findViewById(R.id.iv_right);
        tv_right= (TextView) findViewById(R.id.tv_right);
        progressDialog=new ProgressDialog(this);
    }

    private void initData() {
        tv_right.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.GONE);
        tv_right.setText("我的挂号");
        titleTextView.setText("预约挂号");
        backImageView.setImageResource(R.drawable.back_word);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
        /** 加载预约的科室和医生的数据 */
        WebService.getRegister(this,UIHandler);

        // Adapters are built only when absent, which keeps any adapter already bound to the lists.
        if (departmentsAdapter==null){
            departmentsAdapter=new RegisterDepartmentsAdapter(this,departmentsList);
        }
        listViewDepartments.setAdapter(departmentsAdapter);
        if (doctorAdapter==null){
            doctorAdapter=new RegisterDoctorAdapter(this,doctorsList);
        }
        listViewDoctor.setAdapter(doctorAdapter);
    }

    private void initListener() {
        backImageView.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        listViewDepartments.setOnItemClickListener(this);
        listViewDoctor.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, OrderListActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent;
        Bundle bundle;
        switch (adapterView.getId()){
            case R.id.listView_departments:
                titleName=departmentsList.get(i).getName();
                deptId=departmentsList.get(i).getId();
                // doctorsList is cleared and refilled in place rather than replaced, so
                // doctorAdapter keeps seeing the same list object.
                departmentsAdapter.isTrue(i);
                doctorsList.clear();
                doctorsList.addAll(departmentsList.get(i).getDoctorList());
                // Selection in the doctor list resets to the first row for the newly shown
                // department.
                doctorAdapter.isTrue(0);
                doctorAdapter.notifyDataSetChanged();
                break;
            case R.id.listView_doctor:
                doctorAdapter.isTrue(i);
                doctorAdapter.notifyDataSetChanged();
                intent=new Intent(this,RegisterDetailsActivity.class);
                intent.putExtra("titleName",titleName);
                intent.putExtra("deptId",deptId);
                bundle=new Bundle();
                // The doctor is passed as a Serializable extra under the key TreatDoctors, with
                // titleName and deptId as string extras.
                bundle.putSerializable("TreatDoctors",doctorsList.get(i));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}
