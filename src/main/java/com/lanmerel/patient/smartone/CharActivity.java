/*
 * Shows a line chart of the user's breathing readings for a chosen period (day, week, month or
 * year). findViewById starts a "day" fetch through WebService.getSmartone, and each period button
 * starts a new fetch. The result comes back to the handler as message 2002, which refills the
 * list, shows the newest reading with a green, yellow or red background, and rebuilds the chart. A
 * stored preference decides whether PEF or FEV1 values are shown. Tapping a chart point shows that
 * reading in the same text views.
 */
package com.lanmerel.patient.smartone;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.SmartBean;
import cn.com.calrezo.patient.yanhuatalk.domain.SmartBeanList;
import cn.com.calrezo.patient.yanhuatalk.domain.SpinnerList;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.SPUtil;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 图表
 */

public class CharActivity extends BaseFragmentActivity implements
        OnChartValueSelectedListener, View.OnClickListener {

    private LineChart mChart;
    private RadioButton dayRadioButton, weekRadioButton, monthRadioButton, yearRadioButton;//日周月年的单选按钮
    private TextView titleTextView, contentTextView, timeTextView;//数据的标题、内容、时间
    private LinearLayout leftLayout;//返回按钮和layout
    private RadioGroup radioGroup;//时间按钮
    private ImageView backImageView, rightImageView;
    /**
     * Passed to every WebService.getSmartone call in this class.
     */
    RequestQueue mQueue;

    /**
     * Holds the readings of the last fetched period, in chart order. The chart's x index i is
     * position i in this list, which onValueSelected relies on.
     */
    List<SmartBeanList> list = new ArrayList<>();
    /**
     * A Handler made with no Looper argument is bound to the thread that builds the activity, so
     * results are applied on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only messages with what == 2002 are handled; any other value is ignored.
                case 2002:
                    JSONObject object = (JSONObject) msg.obj;
                    SmartBean bean = JSON.parseObject(object.toString(), SmartBean.class);
                    // When state is 1, the list and the screen keep their previous contents. Any
                    // other state replaces the list with the new data.
                    if (bean.getState() != 1) {
                        list.clear();
                        list.addAll(bean.getData());
                        if (list.size() > 0) {
                            // The newest reading's PEF is taken as a percentage of its target. For
                            // example, 450/500 gives 90 (green), 400/500 gives exactly 80 (yellow,
                            // since the test is strictly above 80), and 200/500 gives 40 (red). A
                            // value that is not numeric makes Double.valueOf throw.
                            Double num = Double.valueOf(list.get(list.size() - 1).getPef()) / Double.valueOf(list.get(list.size() - 1).getTargetPEF()) * 100;
                            if (num > 80.0) {
                                contentTextView.setBackgroundResource(R.drawable.shape_green_solid_8dp);
                            } else if (num < 50.0) {
                                contentTextView.setBackgroundResource(R.drawable.shape_red_solid_8dp);
                            } else {
                                contentTextView.setBackgroundResource(R.drawable.shape_yellow_solid_8dp);
                            }

                            // The stored choice decides whether PEF (shown as m/L) or FEV1 (shown
                            // as L) is displayed. getData and onValueSelected make the same test,
                            // so the text and the plotted points always use the same measure.
                            if (SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", CharActivity.this).toString().equals("PEF")) {
                                contentTextView.setText(list.get(list.size() - 1).getPef() + "\n m/L");
                            } else {
                                contentTextView.setText(list.get(list.size() - 1).getFev1() + "\n L");
                            }
                            timeTextView.setText(list.get(list.size() - 1).getMeasureTime() + "");

                            // The chart gets one point per reading in the list.
                            LineData d = getData(list.size(), 1000);
                            setupChart(d);
                            contentTextView.setVisibility(View.VISIBLE);
                            radioGroup.setVisibility(View.VISIBLE);
                            contentTextView.setVisibility(View.VISIBLE);
                            mChart.setVisibility(View.VISIBLE);
                        } else {
                            contentTextView.setText("");
                            timeTextView.setText("");
                            contentTextView.setVisibility(View.GONE);
                            mChart.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected int layoutId() {
        return R.layout.activity_char;
    }

    @Override
    protected void getBundleData() {

    }

    @Override
    protected void findViewById() {
        // This no-argument override is the base class hook. The calls inside it use Activity's
        // findViewById(int) overload, not the hook itself.
        mChart = (LineChart) findViewById(R.id.chart);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        dayRadioButton = (RadioButton) findViewById(R.id.radio_day);
        weekRadioButton = (RadioButton) findViewById(R.id.radio_week);
        monthRadioButton = (RadioButton) findViewById(R.id.radio_month);
        yearRadioButton = (RadioButton) findViewById(R.id.radio_year);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        rightImageView = (ImageView) findViewById(R.id.iv_right);
        rightImageView.setVisibility(View.VISIBLE);
        // The first fetch starts while the views are being looked up, before initViewData and
        // listener run. Its result arrives later through the handler, after all views are
        // assigned.
        WebService.getSmartone(mQueue, "day",  CharActivity.this, handler);
    }

    @Override
    protected void initViewData() {
        rightImageView.setImageResource(R.drawable.blowhome);
        rightImageView.setColorFilter(getResources().getColor(R.color.white));
        // The title is the stored measure name followed by "历史记录".
        titleTextView
                .setText(SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", app).toString()
                        + "历史记录");

        backImageView.setImageResource(R.drawable.back_word);

    }

    /**
     * All four period buttons are first reset to color_text, then only the chosen button gets
     * color_which, so exactly one button is highlighted.
     */
    private void addColor(RadioButton btn) {
        dayRadioButton
                .setTextColor(getResources().getColor(R.color.color_text));
        weekRadioButton.setTextColor(getResources().getColor(
                R.color.color_text));
        monthRadioButton.setTextColor(getResources().getColor(
                R.color.color_text));
        yearRadioButton.setTextColor(getResources().getColor(
                R.color.color_text));

        btn.setTextColor(getResources().getColor(R.color.color_which));
    }

    @Override
    protected void listener() {
        dayRadioButton.setOnClickListener(this);
        weekRadioButton.setOnClickListener(this);
        monthRadioButton.setOnClickListener(this);
        yearRadioButton.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                finish();
                break;
            case R.id.layout_left:
                finish();
                break;
            case R.id.radio_day:
                addColor(dayRadioButton);
                WebService.getSmartone(mQueue, "day",  CharActivity.this, handler);
                break;
            case R.id.radio_week:
                addColor(weekRadioButton);
                WebService.getSmartone(mQueue, "week",  CharActivity.this, handler);
                break;
            case R.id.radio_month:
                addColor(monthRadioButton);
                WebService.getSmartone(mQueue, "month",  CharActivity.this, handler);
                break;
            case R.id.radio_year:
                addColor(yearRadioButton);
                WebService.getSmartone(mQueue, "year",  CharActivity.this, handler);
                break;
            default:
                break;
        }
    }


    /**
     * Runs for each successful fetch: it applies the chart settings again, sets the new data, and
     * plays a 2500 ms ease-in-out animation along the x axis.
     */
    void setupChart(LineData data) {
        setup(mChart);
        // add data
        mChart.setData(data);
        mChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
    }


    /**
     * The settings inside the instanceof block apply only to bar and line style charts; LineChart
     * is one of them. This activity is registered as the value-selected listener, which sends
     * point taps to onValueSelected.
     */
    protected void setup(Chart<?> chart) {
        chart.setDescription("");
        chart.setNoDataTextDescription("这里暂时没有数据~");
        chart.setTouchEnabled(true);

        if (chart instanceof BarLineChartBase) {
            BarLineChartBase<?> mChart = (BarLineChartBase<?>) chart;
            mChart.setOnChartValueSelectedListener(this);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getAxisRight().setDrawGridLines(false);
            mChart.setDrawGridBackground(false);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setPinchZoom(false);
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); // Reset all limit lines to avoid
            // overlapping lines

            leftAxis.setTextSize(10f);
            leftAxis.setTextColor(Color.DKGRAY);

            leftAxis.setAxisLineWidth(1.5f);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(10f);
            xAxis.setAxisLineWidth(1.5f);
            xAxis.setTextColor(Color.DKGRAY);

            YAxis rightAxis = mChart.getAxisRight();
            // With the right axis off, only the left axis shows value labels.
            rightAxis.setEnabled(false);
        }

    }

    /**
     * Builds x labels "1" to count and one entry per reading, with entry i taken from list
     * position i. count must not exceed list.size(), or list.get throws. A value that cannot be
     * parsed makes Float.parseFloat throw.
     */
    LineData getData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add((i + 1) + "");
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            float val = (float) (Math.random() * range) + 3;

            if (SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", CharActivity.this).toString().equals("PEF")) {
                yVals.add(new Entry(Float.parseFloat(list.get(i).getPef()), i));
            } else {
                yVals.add(new Entry(Float.parseFloat(list.get(i).getFev1()), i));
            }
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "最近" + count + "条数据");

        set1.setFillAlpha(110);
        set1.setFillColor(Color.DKGRAY);

        set1.setLineWidth(1.2f);
        set1.setValueTextSize(8f);

        set1.setColor(getResources().getColor(R.color.color_text));
        set1.setCircleColor(getResources().getColor(R.color.dark_green));//设置点的填充色
        set1.setHighLightColor(getResources().getColor(R.color.dark_green));//设置点点击后的填充色

        // The chart holds a single data set, so dataSetIndex in onValueSelected is always 0.
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        return data;
    }


    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (SPUtil.get(SpinnerList.PATIENT_CHECK, "PEF", CharActivity.this).toString().equals("PEF")) {
            contentTextView.setText(list.get(e.getXIndex()).getPef() + "\n m/L");
        } else {
            contentTextView.setText(list.get(e.getXIndex()).getFev1() + "\n L");
        }
        timeTextView.setText(list.get(e.getXIndex()).getMeasureTime() + "");

        Double num = Double.valueOf(list.get(e.getXIndex()).getPef()) / Double.valueOf(list.get(e.getXIndex()).getTargetPEF()) * 100;

        if (num > 80.0) {
            contentTextView.setBackgroundResource(R.drawable.shape_green_solid_8dp);
        } else if (num < 50.0) {
            contentTextView.setBackgroundResource(R.drawable.shape_red_solid_8dp);
        } else {
            contentTextView.setBackgroundResource(R.drawable.shape_yellow_solid_8dp);
        }
    }

    /**
     * Clearing the selection leaves the last shown reading on screen.
     */
    @Override
    public void onNothingSelected() {

    }


}
