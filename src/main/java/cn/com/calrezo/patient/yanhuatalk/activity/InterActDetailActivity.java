/*
 * Shows one interaction passed in by the list screen and turns its bottom button into a way into
 * evaluation or sign-up. onCreate inflates the layout and binds the views, then init reads the
 * Interact from the intent's "bundle" extra, fills the text views, and sets the action code that
 * the shared click listener switches on. Both target screens receive the same Interact under the
 * same keys that the list screen uses.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.Interact;

public class InterActDetailActivity extends BaseActivity {

    /**
     * Holds the most recently initialized instance; init overwrites it each time this screen is
     * created.
     */
    public static InterActDetailActivity instance;
    Interact interact;
    /**
     * Click code: 0 leaves the button inert, 1 opens evaluation and 2 opens sign-up; only init
     * changes it.
     */
    int action = 0;
    @InjectView(R.id.btn_action)
    Button btnAction;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_time)
    TextView tvTime;
    @InjectView(R.id.tv_info)
    TextView tvInfo;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (action == 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("interact", interact);
                Intent intent = new Intent(InterActDetailActivity.this, EvaluateActivity.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            } else if (action == 2) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("interact", interact);
                Intent intent = new Intent(InterActDetailActivity.this, SignUpActivity.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_detail);
        ButterKnife.inject(this);
        init();
    }

    public void init() {
        Intent intent = getIntent();
        instance = this;
        if (intent != null) {
            interact = (Interact) getIntent().getBundleExtra("bundle").getSerializable("interact");
            if (interact != null) {
                tvTitle.setText(interact.getTitle());
                tvTime.setText(interact.getTime());
                tvInfo.setText(interact.getContent());
                // Type 1 takes the evaluation path and any other type the sign-up path. When that
                // step is already done, the button gets the dark style and no listener, so action
                // stays 0 and taps do nothing. Example: type 2 with signUp 0 sets action to 2, and
                // a tap opens SignUpActivity.
                if (interact.getType() == 1) {
                    if (interact.getIsEvaluation() == 1) {
                        btnAction.setText("已评价");
                        btnAction.setBackgroundResource(R.drawable.btn_shape_dark_green);
                    } else {
                        btnAction.setText("我要评价");
                        btnAction.setBackgroundResource(R.drawable.btn_shape_green_selector);
                        action = 1;
                        btnAction.setOnClickListener(onClickListener);
                    }
                } else {
                    if (interact.getSignUp() == 1) {
                        btnAction.setText("已报名");
                        btnAction.setBackgroundResource(R.drawable.btn_shape_dark_green);
                    } else {
                        btnAction.setText("我要报名");
                        btnAction.setBackgroundResource(R.drawable.btn_shape_green_selector);
                        action = 2;
                        btnAction.setOnClickListener(onClickListener);
                    }
                }
            }
        }
    }
}
