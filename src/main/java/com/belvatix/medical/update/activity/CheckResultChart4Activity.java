/*
 * Shows a landscape line chart of up to the first ten history records passed in the intent extra
 * "data", one series at a time for the first four entries of each record's details. initView
 * copies the records, builds four ChartModel lists from detail positions 0 to 3 and points
 * mTempChartModels at the first one. setData then rebuilds both axes and a fresh LineData from
 * whichever list mTempChartModels references. The four tab listeners swap that reference and call
 * setData again. Labels, axis range and plotted values are all chosen by comparing list identity
 * with ==, never list contents.
 */
package com.belvatix.medical.update.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.update.bean.CheckResultHistory4;
import com.belvatix.medical.utils.StatusBarUtil;
import com.belvatix.medical.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each kept record becomes one chart point, so the x axis spans record positions 0 to n-1 in the
 * order the intent delivered them.
 */
public class CheckResultChart4Activity extends BaseActivity {
    private ImageView mBackBtn;
    private TextView mTab1Tv, mTab2Tv, mTab3Tv, mTab4Tv;
    private LineChart mLineChart;

    /**
     * Always one of the four lists below, or null when no data arrived; setData and both
     * formatters pick their branch by reference equality with it, so it must never hold a copy.
     */
    private List<ChartModel> mTempChartModels;
    /**
     * Each of the four lists has one ChartModel per kept record, in the same order, taken from
     * detail position 0, 1, 2 or 3 respectively.
     */
    private List<ChartModel> mChartModels1;
    private List<ChartModel> mChartModels2;
    private List<ChartModel> mChartModels3;
    private List<ChartModel> mChartModels4;

    /**
     * At most ten records; it is filled only in initView and not read again after the four lists
     * are built.
     */
    private ArrayList<CheckResultHistory4.DataBean.RecordsBean> mBeanArrayList;

    /**
     * Orientation and status-bar setup come before setContentView; initView must run before
     * setListener because the listeners reference the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setContentView(R.layout.activity_check_result_chart4);
        initView();
        setListener();
    }

    private void initView() {
        mBackBtn = findViewById(R.id.back_btn);
        mTab1Tv = findViewById(R.id.tab1_tv);
        mTab2Tv = findViewById(R.id.tab2_tv);
        mTab3Tv = findViewById(R.id.tab3_tv);
        mTab4Tv = findViewById(R.id.tab4_tv);

        mLineChart = findViewById(R.id.line_chart);
        mTab1Tv.setSelected(true);
        mBeanArrayList = new ArrayList<>();
        // When the extra is missing the method returns before the lists exist and the chart is
        // never configured; the four lists and mTempChartModels stay null, so every tab check
        // compares null with null, and tab clicks only toggle selection.
        ArrayList<CheckResultHistory4.DataBean.RecordsBean> beanArrayList = getIntent().getParcelableArrayListExtra("data");
        if (beanArrayList == null) return;
        // Only the first 10 records are charted
        if (beanArrayList.size() >= 10) {
            // For example, 15 incoming records keep positions 0 to 9; with 6 records all six are
            // kept by the branch below.
            for (int i = 0; i < 10; i++) {
                mBeanArrayList.add(beanArrayList.get(i));
            }
        } else {
            mBeanArrayList.addAll(beanArrayList);
        }
        mChartModels1 = new ArrayList<>();
        mChartModels2 = new ArrayList<>();
        mChartModels3 = new ArrayList<>();
        mChartModels4 = new ArrayList<>();
        // Every record must carry at least four details, or get(3) throws
        // IndexOutOfBoundsException and the screen fails to open.
        for (CheckResultHistory4.DataBean.RecordsBean recordsBean : mBeanArrayList) {
            // The date is the record's add time as a string, and the index is the detail's level
            // as a string; setData later parses both.
            mChartModels1.add(new ChartModel(recordsBean.getRecord_addtime(),
                    recordsBean.getRecord_details().get(0).getRecord_detail_value(),
                    recordsBean.getRecord_details().get(0).getDetail_index()));
            mChartModels2.add(new ChartModel(recordsBean.getRecord_addtime(),
                    recordsBean.getRecord_details().get(1).getRecord_detail_value(),
                    recordsBean.getRecord_details().get(1).getDetail_index()));
            mChartModels3.add(new ChartModel(recordsBean.getRecord_addtime(),
                    recordsBean.getRecord_details().get(2).getRecord_detail_value(),
                    recordsBean.getRecord_details().get(2).getDetail_index()));
            mChartModels4.add(new ChartModel(recordsBean.getRecord_addtime(),
                    recordsBean.getRecord_details().get(3).getRecord_detail_value(),
                    recordsBean.getRecord_details().get(3).getDetail_index()));
        }
        // Matches the first tab being marked selected above, so the initial chart and the
        // highlighted tab agree.
        mTempChartModels = mChartModels1;

        mLineChart.getDescription().setEnabled(false);
        mLineChart.setDrawGridBackground(false);
        mLineChart.setDragEnabled(false);
        mLineChart.setBackgroundColor(getResources().getColor(R.color.backgroud_color));
        mLineChart.setScaleEnabled(false);
        mLineChart.getLegend().setEnabled(false);
        mLineChart.setHardwareAccelerationEnabled(false);
        // Keeps at least 20 dp of padding around the plot so the rotated x labels and offset y
        // labels are not clipped.
        mLineChart.setMinOffset(20);

        setData();
    }


    /**
     * Called once from initView and again on each tab change; it reassigns formatters and axis
     * limits on the same axis objects, so stale settings from the previous series are overwritten
     * rather than accumulated.
     */
    private void setData() {
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setYOffset(15f);
        xAxis.setLabelRotationAngle(45);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // With force set, the axis draws exactly one label per record, evenly spaced from first to
        // last x value; for 5 records the labels fall on 0, 1, 2, 3 and 4, each matching an entry.
        xAxis.setLabelCount(mTempChartModels.size(), true);
        xAxis.setTextColor(getResources().getColor(R.color.grey_800));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            // The float is truncated to an index, so 2.0 maps to the third record. The stored date
            // string is parsed with Long.parseLong, so a non-numeric date throws
            // NumberFormatException. It is multiplied by 1000 before formatting.
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // A single record pads the range to -1..1, so labels off the list get no text
                int position = (int) value;
                if (position < 0 || position >= mTempChartModels.size()) {
                    return "";
                }
                // Dates are stored as seconds since the epoch
                return TimeUtil.getDate_MM_dd_HH_mm(Long.parseLong(mTempChartModels.get(position).getDate()) * 1000);
            }
        });

        YAxis axisLeft = mLineChart.getAxisLeft();
        YAxis axisRight = mLineChart.getAxisRight();
        // Pushes the left labels 50 units away from the plot so the wider text labels fit.
        axisLeft.setXOffset(50);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setTextColor(getResources().getColor(R.color.grey_800));
        axisLeft.setDrawGridLines(true);
        axisLeft.enableGridDashedLine(10, 10, 0);
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values outside a table's cases leave temp null and return it.
                String temp = null;
                // The first two tables each have five levels, 0 to 4; the last two have seven, 0
                // to 6. The y value is truncated to an int before the switch.
                if (mTempChartModels == mChartModels1) {
                    switch ((int) value) {
                        case 0:
                            temp = "阴性";
                            break;
                        case 1:
                            temp = "±(0.15)";
                            break;
                        case 2:
                            temp = "+(0.3)";
                            break;
                        case 3:
                            temp = "++(1.0)";
                            break;
                        case 4:
                            temp = "+++(3.0)";
                            break;
                    }
                } else if (mTempChartModels == mChartModels2) {
                    switch ((int) value) {
                        case 0:
                            temp = "阴性";
                            break;
                        case 1:
                            temp = "±(10)";
                            break;
                        case 2:
                            temp = "+(25)";
                            break;
                        case 3:
                            temp = "++(80)";
                            break;
                        case 4:
                            temp = "+++(200)";
                            break;
                    }
                } else if (mTempChartModels == mChartModels3) {
                    switch ((int) value) {
                        case 0:
                            temp = "5.0";
                            break;
                        case 1:
                            temp = "6.0";
                            break;
                        case 2:
                            temp = "6.5";
                            break;
                        case 3:
                            temp = "7.0";
                            break;
                        case 4:
                            temp = "7.5";
                            break;
                        case 5:
                            temp = "8.0";
                            break;
                        case 6:
                            temp = "8.5";
                            break;
                    }
                } else if (mTempChartModels == mChartModels4) {
                    switch ((int) value) {
                        case 0:
                            temp = "1.000";
                            break;
                        case 1:
                            temp = "1.005";
                            break;
                        case 2:
                            temp = "1.010";
                            break;
                        case 3:
                            temp = "1.015";
                            break;
                        case 4:
                            temp = "1.020";
                            break;
                        case 5:
                            temp = "1.025";
                            break;
                        case 6:
                            temp = "1.030";
                            break;
                    }
                }
                return temp;
            }
        });
        // Axis limits match the label tables: 0 to 4 for the five-level series and 0 to 6 for the
        // seven-level ones, so every gridline has a case.
        if (mTempChartModels == mChartModels1 || mTempChartModels == mChartModels2) {
            axisLeft.setAxisMinimum(0);
            axisLeft.setAxisMaximum(4);
        } else if (mTempChartModels == mChartModels3) {
            axisLeft.setAxisMinimum(0);
            axisLeft.setAxisMaximum(6);
        } else if (mTempChartModels == mChartModels4) {
            axisLeft.setAxisMinimum(0);
            axisLeft.setAxisMaximum(6);
        }
        // A granularity of 1 keeps y labels on whole numbers, so each label hits one of the switch
        // cases instead of a fractional level.
        axisLeft.setGranularity(1f);
        axisRight.setEnabled(false);

        // Each point is plotted at the level index of its reading
        ArrayList<Entry> values = new ArrayList<>();
        // The x value is the record's position and y is its parsed index string; for example, the
        // third record with index "2" becomes Entry(2, 2). A non-integer index throws
        // NumberFormatException.
        if (mTempChartModels == mChartModels1) {
            for (int i = 0; i < mTempChartModels.size(); i++) {
                int entryValue = Integer.parseInt(mTempChartModels.get(i).getIndex());
                values.add(new Entry(i, entryValue));
            }
        } else if (mTempChartModels == mChartModels2) {
            for (int i = 0; i < mTempChartModels.size(); i++) {
                int entryValue = Integer.parseInt(mTempChartModels.get(i).getIndex());
                values.add(new Entry(i, entryValue));
            }
        } else if (mTempChartModels == mChartModels3) {
            for (int i = 0; i < mTempChartModels.size(); i++) {
                int entryValue = Integer.parseInt(mTempChartModels.get(i).getIndex());
                values.add(new Entry(i, entryValue));
            }
        } else if (mTempChartModels == mChartModels4) {
            for (int i = 0; i < mTempChartModels.size(); i++) {
                int entryValue = Integer.parseInt(mTempChartModels.get(i).getIndex());
                values.add(new Entry(i, entryValue));
            }
        }
        // The "data" label is never visible because the legend is disabled during chart setup.
        LineDataSet set = new LineDataSet(values, "data");
        set.setDrawIcons(false);
        set.setDrawValues(false);
        set.setColor(getResources().getColor(R.color.colorPrimary));
        set.setCircleColor(getResources().getColor(R.color.colorPrimary));
        set.setLineWidth(1f);
        set.setCircleRadius(3f);
        set.setValueTextSize(10f);
        set.setValueTextColor(getResources().getColor(R.color.colorPrimary));
        set.setDrawFilled(false);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf(value);
            }
        });
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        LineData data = new LineData(dataSets);
        // Setting new data replaces the previous series entirely, and the 500 ms x animation
        // replays on every series switch.
        mLineChart.setData(data);
        mLineChart.animateX(500, Easing.EasingOption.EaseOutQuart);
    }

    /**
     * Back closes the screen; each tab clears every selection, marks itself, and redraws only when
     * its list differs from the one shown.
     */
    private void setListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTab1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all four first guarantees exactly one tab is selected after any click.
                resetState();
                mTab1Tv.setSelected(true);
                // Re-clicking the active tab skips the rebuild, so the chart does not re-animate.
                if (mTempChartModels != mChartModels1) {
                    mTempChartModels = mChartModels1;
                    setData();
                }
            }
        });
        mTab2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetState();
                mTab2Tv.setSelected(true);
                if (mTempChartModels != mChartModels2) {
                    mTempChartModels = mChartModels2;
                    setData();
                }
            }
        });
        mTab3Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetState();
                mTab3Tv.setSelected(true);
                if (mTempChartModels != mChartModels3) {
                    mTempChartModels = mChartModels3;
                    setData();
                }
            }
        });
        mTab4Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetState();
                mTab4Tv.setSelected(true);
                if (mTempChartModels != mChartModels4) {
                    mTempChartModels = mChartModels4;
                    setData();
                }
            }
        });
    }

    /**
     * Deselects all four tabs; callers then select the tapped one.
     */
    private void resetState() {
        mTab1Tv.setSelected(false);
        mTab2Tv.setSelected(false);
        mTab3Tv.setSelected(false);
        mTab4Tv.setSelected(false);
    }


    /**
     * Marker view whose offset makes its bottom centre sit on the highlighted point.
     */
    private class MyMarkerView extends MarkerView {

        public MyMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        @Override
        public MPPointF getOffset() {
            // For a 100 by 40 marker this yields (-50, -40): shifted left by half its width and up
            // by its full height.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

    /**
     * One chart point: the date string holds epoch seconds, and the index string holds the integer
     * level used as the y value; the value string is carried but not plotted.
     */
    private static class ChartModel {
        private String date;
        private String value;
        private String index;

        public ChartModel(String date, String value, String index) {
            this.date = date;
            this.value = value;
            this.index = index;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }
    }

}
