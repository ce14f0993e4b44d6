/*
 * Lets the user choose a date range and a task-status filter for the member search, and save them.
 * The choices are held in fields and shown through radio buttons and two date labels. A bottom
 * popup date wheel sets a custom range. On open, the fields are loaded from the shared search
 * model in Globe. On save, they are written back to that model and to shared preferences under the
 * "search_*" keys, and the screen closes with RESULT_OK.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.utils.TimeUtils;
import com.belvatix.medical.wheelview.DateWheel;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * 会员搜索配置
 */
public class MemberSettingActivity extends BaseActivity implements View.OnClickListener {
    public static int reqCodeHome = 101;
    public static int reqCodeMine = 102;

    /**
     * Date filter code: 0 means no range, 1 to 4 are the today/7/30/90-day presets, and 5 is a
     * custom range picked on the wheel. setRadioGroupDateStyle fills the date labels from this
     * code.
     */
    private int dateCondition = 0;
    /**
     * Holds the text of the start label in yyyy-MM-dd form. setRadioGroupDateStyle re-reads it
     * from the label, so a cleared label leaves an empty string here, not null.
     */
    private String startDate = null;
    private String endDate = null;
    /**
     * Task filter code: 0 means none, 1 means unfinished and 2 means finished.
     */
    private int isChecked = 0;
    //设置按钮 提示文字
    private TextView right_btn_text;
    //开始时间 标签
    private TextView tv_startDate;
    // 结束时间标签
    private TextView  tv_endDate;
    //保存按钮
    private Button save_btn;

    //时间筛选RadioGroup
    private RadioGroup radioGroupDate;
    // 今日按钮
    private RadioButton radioToday;
    // 最近7天按钮
    private RadioButton radio7;
    // 最近30天按钮
    private RadioButton radio30;
    // 最近90天按钮
    private RadioButton radio90;

    //任务筛选RadioGroup
    private RadioGroup radioGroupStatus;
    // 已完成按钮
    private RadioButton radioDone;
    // 未完成按钮
    private RadioButton radioTodo;
    private TextView tv_appname;


    View tempView;
    PopupWindow window;
    InputMethodManager imm;
    /**
     * Tells the shared date wheel which label to write to. It is set each time a date label is
     * tapped.
     */
    Boolean isSetStartDate = true;
    TextView tv_title;
    /**
     * The activity window's attributes. They are kept so the popup can dim the screen to alpha 0.4
     * while shown and restore it to 1 on dismiss.
     */
    WindowManager.LayoutParams lp;

    DateWheel mPicker;
    Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_setting);
        setHeadTitle("筛选设置");
        setBackListener();
        // Views must be bound before InitData touches them. lp must be read before initWindow,
        // whose dismiss listener uses it.
        InitView();
        InitData();
        lp = getWindow().getAttributes();
        initWindow();
        setTranslucentStatus(mContext);
    }

    /**
     * 初始化数据
     */
    private void InitData(){
        // The saved filters are copied into fields first, because case 5 of setRadioGroupDateStyle
        // reads startDate and endDate to fill the labels.
        dateCondition = Globe.memberSearchModle.getDateCondition();
        startDate = Globe.memberSearchModle.getStartDate();
        endDate = Globe.memberSearchModle.getEndDate();
        isChecked = Globe.memberSearchModle.getIsChecked();

        setRadioGroupDateStyle(dateCondition);
        // setChecked fires the group's change listener when the checked button changes. That
        // listener sets dateCondition again and restyles, so the style is applied twice.
        setRadioGroupDateStatus(dateCondition);
        setRadioGroupCheckStyle(isChecked);
        setRadioGroupCheckStatus(isChecked);
    }
    /**
     * 设置日期选项配置数据
     */
    private void setRadioGroupDateStatus(int i){
        // Codes 0 and 5 check no button, so a custom range shows with nothing selected.
        if(i == 1){
            radioToday.setChecked(true);
        }
        if(i == 2){
            radio7.setChecked(true);
        }
        if(i == 3){
            radio30.setChecked(true);
        }
        if(i == 4){
            radio90.setChecked(true);
        }
    }
    /**
     * 设置任务选项配置数据
     */
    private void setRadioGroupCheckStatus(int i){
        // Code 0 checks no button here.
        if(i == 1){
            radioTodo.setChecked(true);
        }
        if(i == 2){
            radioDone.setChecked(true);
        }
    }
    /**
     * 设置日期选项样式
     */
    private void setRadioGroupDateStyle(int i){
        // The checked button gets white text and the others black. The date labels are then filled
        // for the chosen range.
        switch(i){
            case 0:
                radioToday.setTextColor(getResources().getColor(R.color.black_text));
                radio7.setTextColor(getResources().getColor(R.color.black_text));
                radio30.setTextColor(getResources().getColor(R.color.black_text));
                radio90.setTextColor(getResources().getColor(R.color.black_text));

                tv_startDate.setText(null);
                tv_endDate.setText(null);
                break;
            case 1:
                radioToday.setTextColor(getResources().getColor(R.color.white));
                radio7.setTextColor(getResources().getColor(R.color.black_text));
                radio30.setTextColor(getResources().getColor(R.color.black_text));
                radio90.setTextColor(getResources().getColor(R.color.black_text));

                // The start is exactly 24 hours before now, which is yesterday's date, and the end
                // is today's date.
                tv_startDate.setText(TimeUtils.getDate_y_M_d(System.currentTimeMillis()-1000*60*60*24));//昨天
                tv_endDate.setText(TimeUtils.getDate_y_M_d(System.currentTimeMillis()));
                break;
            case 2:
                radioToday.setTextColor(getResources().getColor(R.color.black_text));
                radio7.setTextColor(getResources().getColor(R.color.white));
                radio30.setTextColor(getResources().getColor(R.color.black_text));
                radio90.setTextColor(getResources().getColor(R.color.black_text));

                // The offset 1000*60*60*24*7 is 604,800,000 ms, which still fits in an int. The
                // same product for 30 days would be 2,592,000,000, which is more than
                // Integer.MAX_VALUE.
                tv_startDate.setText(TimeUtils.getDate_y_M_d(System.currentTimeMillis()-1000*60*60*24*7));//最近7天
                tv_endDate.setText(TimeUtils.getDate_y_M_d(System.currentTimeMillis()));
                break;
            case 3:
                radioToday.setTextColor(getResources().getColor(R.color.black_text));
                radio7.setTextColor(getResources().getColor(R.color.black_text));
                radio30.setTextColor(getResources().getColor(R.color.white));
                radio90.setTextColor(getResources().getColor(R.color.black_text));

                // The local wall-clock time minus 30 days is read as UTC+8 and turned into epoch
                // milliseconds before formatting.
                tv_startDate.setText(TimeUtils.getDate_y_M_d(LocalDateTime.now().minusDays(30).toInstant(ZoneOffset.of("+8")).toEpochMilli())); //最近30天
                tv_endDate.setText(TimeUtils.getDate_y_M_d(System.currentTimeMillis()));
                break;
            case 4:
                radioToday.setTextColor(getResources().getColor(R.color.black_text));
                radio7.setTextColor(getResources().getColor(R.color.black_text));
                radio30.setTextColor(getResources().getColor(R.color.black_text));
                radio90.setTextColor(getResources().getColor(R.color.white));

                tv_startDate.setText(TimeUtils.getDate_y_M_d(LocalDateTime.now().minusDays(90).toInstant(ZoneOffset.of("+8")).toEpochMilli())); //最近90天
                tv_endDate.setText(TimeUtils.getDate_y_M_d(System.currentTimeMillis()));
                break;
            case 5:
                radioToday.setTextColor(getResources().getColor(R.color.black_text));
                radio7.setTextColor(getResources().getColor(R.color.black_text));
                radio30.setTextColor(getResources().getColor(R.color.black_text));
                radio90.setTextColor(getResources().getColor(R.color.black_text));

                // Puts back the range held in the fields. onClick updates them before selecting
                // this case.
                tv_startDate.setText(startDate); // 自定义
                tv_endDate.setText(endDate);
                break;
            default:
                radioToday.setTextColor(getResources().getColor(R.color.black_text));
                radio7.setTextColor(getResources().getColor(R.color.black_text));
                radio30.setTextColor(getResources().getColor(R.color.black_text));
                radio90.setTextColor(getResources().getColor(R.color.black_text));

                tv_startDate.setText(null); // 默认
                tv_endDate.setText(null);
                break;
        }

        // Syncs the fields with what the labels now show. A label cleared with null reads back as
        // an empty string.
        startDate = tv_startDate.getText().toString();
        endDate = tv_endDate.getText().toString();
    }

    /**
     * 设置任务样式
     */
    private void setRadioGroupCheckStyle(int i){
        // Only the text colour changes here; the checked state is set elsewhere.
        if(i==1){
            //未完成
            radioTodo.setTextColor(getResources().getColor(R.color.white));
            radioDone.setTextColor(getResources().getColor(R.color.black_text));
        }else if(i==2){
            //已完成
            radioTodo.setTextColor(getResources().getColor(R.color.black_text));
            radioDone.setTextColor(getResources().getColor(R.color.white));
        }else{
            radioDone.setTextColor(getResources().getColor(R.color.black_text));
            radioTodo.setTextColor(getResources().getColor(R.color.black_text));
        }
    }
    /**
     * 初始化控件
     */
    private void InitView() {
        tv_startDate = findViewById(R.id.startDate);//开始日期
        tv_endDate = findViewById(R.id.endDate);//结束日期
        save_btn = findViewById(R.id.setting_save);//保存按钮

        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);
        save_btn.setOnClickListener(this);

        //右上角文字按钮
        right_btn_text = findViewById(R.id.right_btn_text);
        // Shows the top-right text as a "restore defaults" action.
        right_btn_text.setVisibility(View.VISIBLE);
        right_btn_text.setText("恢复默认");
        right_btn_text.setOnClickListener(this);
        //右上角图片按钮
        findViewById(R.id.right_btn_img).setVisibility(View.GONE);

        radioGroupDate = findViewById(R.id.RadioGroupTime);
        radioGroupStatus = findViewById(R.id.RadioGroupStatus);

        radioToday = findViewById(R.id.radioButtonToday);
        radio7 = findViewById(R.id.radioButtonLast7Days);
        radio30 = findViewById(R.id.radioButtonLast30Days);
        radio90 = findViewById(R.id.radioButtonLast90Days);
        radioDone =findViewById(R.id.radioButtonDone);
        radioTodo = findViewById(R.id.radioButtonTodo);
        tv_appname = findViewById(R.id.tv_appname);
        // The app name is shown in brackets only when it is set.
        if(Globe.app_name !=null){
            tv_appname.setText("("+Globe.app_name+")");
        }
        /**
         * 日期点击选项
         */
        radioGroupDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // clearCheck calls this with id -1, which lands in default and changes nothing. Each
            // preset records its code before restyling, so the save path sees the latest choice.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.radioButtonToday:
                        setRadioGroupDateStyle(dateCondition = 1);
                        break;
                    case R.id.radioButtonLast7Days:
                        setRadioGroupDateStyle(dateCondition = 2);
                        break;
                    case R.id.radioButtonLast30Days:
                        setRadioGroupDateStyle(dateCondition = 3);
                        break;
                    case R.id.radioButtonLast90Days:
                        setRadioGroupDateStyle(dateCondition = 4);
                        break;
                    default:
                        break;
                }
            }

        });

        /**
         * 任务点击选项
         */
        radioGroupStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.radioButtonTodo:
                        // Tapping a status button records 1 or 2 at once.
                        setRadioGroupCheckStyle(isChecked = 1);
                        break;
                    case R.id.radioButtonDone:
                        setRadioGroupCheckStyle(isChecked = 2);
                        break;
                    default:
                        // A cleared group (id -1) resets the status to 0 and turns both buttons
                        // black.
                        setRadioGroupCheckStyle(isChecked = 0);
                        break;
                }
            }

        });
    }

    /**
     * Builds one popup with the date wheel, which is reused for both labels. isSetStartDate
     * decides which label it fills.
     */
    private void initWindow(){
        imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        tempView = mContext.getLayoutInflater().inflate(R.layout.window_date, null);
        tv_title = tempView.findViewById(R.id.tv_title);
        tv_title.setText("请选择日期");
        window = ShowPopWindow(tempView,lp);
        mPicker = tempView.findViewById(R.id.datePicker);
        ok = tempView.findViewById(R.id.datePicker_ok);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.4 dimming set when the popup is shown.
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPicker.setDateWheelSelectListener(new DateWheel.DateWheelSelectListener() {
            @Override
            public void onSelected(boolean scrolling) {
                // Writes to the label while the wheel moves. The fields are only updated when OK
                // is tapped.
                if(isSetStartDate){
                    tv_startDate.setText("" + mPicker.getYearMonthDay());
                } else {
                    tv_endDate.setText("" + mPicker.getYearMonthDay());
                }
            }
        });

        ok.setOnClickListener(this);
    }


    /**
     * 文字按钮点击方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Handles the wheel's OK button, save, restore defaults and taps on either date label.
        switch(v.getId()){
            case R.id.datePicker_ok:
                window.dismiss();
                // Both fields are read from the labels first. This keeps whichever date was not
                // being edited, possibly set live by the wheel listener.
                startDate = tv_startDate.getText().toString();
                endDate = tv_endDate.getText().toString();
                if(isSetStartDate){
                    tv_startDate.setText("" + mPicker.getYearMonthDay());
                    startDate = tv_startDate.getText().toString();
                } else {
                    tv_endDate.setText("" + mPicker.getYearMonthDay());
                    endDate = tv_endDate.getText().toString();
                }
                // Unchecks the presets, then marks the range as custom (5). Case 5 rewrites both
                // labels from the fields just updated. For example, editing the end to 2024-03-10
                // keeps the start label and sets the end to 2024-03-10.
                radioGroupDate.clearCheck();
                setRadioGroupDateStyle(dateCondition = 5);
                break;
            //保存本地变量
            case R.id.setting_save:
                saveData();
                break;
            //恢复默认按钮 清空文字和 颜色，展示默认筛选条件
            case R.id.right_btn_text:
                // Each clearCheck fires the group listener with id -1. For the status group this
                // resets isChecked to 0 and its colours.
                radioGroupDate.clearCheck();
                radioGroupStatus.clearCheck();

                // Code 0 blanks both labels and turns all preset text black, so startDate and
                // endDate become empty.
                setRadioGroupDateStyle(dateCondition=0);
                setRadioGroupDateStatus(isChecked=0);
                break;
            case R.id.startDate:
            case R.id.endDate:
                // One branch serves both labels; the tapped view's id picks which label the wheel
                // fills.
                isSetStartDate = (v.getId() == R.id.startDate);
                if (imm.isActive()) {//如果处于打开状态
                    //关闭软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Dims the activity behind the popup. The dismiss listener undoes this.
                lp.alpha = 0.4f;
                getWindow().setAttributes(lp);
                window.showAtLocation(v, Gravity.BOTTOM, 0, 0);//显示位置
                break;
        }
    }

    /**
     * 保存数据到本地
     */
    private void saveData(){
        try {
            // The order check runs only when both dates are non-empty. It uses a strict after, so
            // equal dates pass. A start of 2024-05-02 with an end of 2024-05-01 shows the toast
            // and keeps the screen open.
            if(startDate!=null&&endDate!=null&&startDate.length()>0&&endDate.length()>0&&(new SimpleDateFormat("yyyy-MM-dd")).parse(startDate).after((new SimpleDateFormat("yyyy-MM-dd")).parse(endDate))) {
                showToast("开始时间不能晚于结束时间。");
                return;
            } else {
                //保存数据
                Globe.memberSearchModle.setDateCondition(dateCondition);
                Globe.memberSearchModle.setStartDate(startDate);
                Globe.memberSearchModle.setEndDate(endDate);
                Globe.memberSearchModle.setIsChecked(isChecked);
                SharedPrefsUtil.putValue(mContext, "search_dateCondition", Globe.memberSearchModle.getDateCondition());
                SharedPrefsUtil.putValue(mContext, "search_startDate", Globe.memberSearchModle.getStartDate());
                SharedPrefsUtil.putValue(mContext, "search_endDate", Globe.memberSearchModle.getEndDate());
                SharedPrefsUtil.putValue(mContext, "search_isChecked", Globe.memberSearchModle.getIsChecked());
                //设置返回结果
                setResult(Activity.RESULT_OK);
            }
        }catch (Exception e){
            // If a date fails to parse, the exception leaves the block before anything is saved or
            // a result is set.
            e.printStackTrace();
        }
        // Reached after a save or a parse failure, so the screen closes in both cases. Only the
        // early return on a reversed range keeps it open.
        finish();
    }
}
