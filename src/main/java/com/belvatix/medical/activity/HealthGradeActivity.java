/*
 * Shows a health score for the record whose id arrives as the Intent action. InitData posts that
 * id, copies desc, rank, score and state from the "data" object into mGrade, and sets the
 * description text and state image. It then calls InitView, which draws the score as digit images
 * and each rank character as a boxed TextView. Init wires the views and the share button first,
 * because the network callback writes into them. Sharing builds a URL-encoded query from mGrade's
 * fields and passes it, together with a message, to ShareUtils.
 */
package com.belvatix.medical.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.GradeModle;
import com.belvatix.medical.utils.ShareUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康指数界面
 * 
 *
 */
public class HealthGradeActivity extends CopyOfBaseActivity{
	private static String Url_Share = "http://www.share-site.example/share/index.html";
    /**
     * The array index is the digit, so '0' maps to num_zero and '9' maps to num_nine.
     */
    private static int[] NumberDrwable = {R.drawable.num_zero,R.drawable.num_one,R.drawable.num_two
            ,R.drawable.num_three,R.drawable.num_four,R.drawable.num_five,R.drawable.num_six
            ,R.drawable.num_seven,R.drawable.num_eight,R.drawable.num_nine};
    /**
     * The state from the server is used as an index into this array, so only 0, 1 and 2 can be
     * shown.
     */
    private static int[] StateDrwable = {R.drawable.healthy_type_y, R.drawable.healthy_type_l, R.drawable.healthy_type_c};

    /**
     * The query is joined in the order score, desc, rank, state; only the first piece starts with
     * "?".
     */
    private static String Param_Score = "?score=";
    private static String Param_Desc = "&desc=";
    private static String Param_Rank = "&rank=";
    private static String Param_State = "&state=";
    private LinearLayout score_layout;
	private LinearLayout rank_layout;
	private LinearLayout share_btn;
	private TextView grade_desc_text;
	private ImageView state_image;
	GradeModle mGrade;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setHeadTitle("健康指数");
        setBackListener();
        Init();
        InitData();
    }
	private void InitData() {
		mGrade = new GradeModle();
		RequestParams params = new RequestParams();
		params.put("record_id",getIntent().getAction());
		NetRestClient.post(mContext,NetRestClient.interface_share_shareresult,params, 
				new MyHttpResponseHendlerDialog(mContext, dialog){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("HealthGradeActivity", response.toString());
						super.onSuccess(statusCode, headers, response);
						 try {
							 // Each getString or getInt throws JSONException when its key is
							 // missing; the exception is caught and printed, so InitView is
							 // skipped and the score and rank are not drawn.
							 JSONObject object = response.getJSONObject("data");
							 mGrade.setDesc(object.getString("desc"));
							 mGrade.setRank(object.getString("rank"));
							 mGrade.setScore(object.getString("score"));
							 mGrade.setState(object.getInt("state"));
							 grade_desc_text.setText(mGrade.getDesc());
							 state_image.setImageResource(StateDrwable[mGrade.getState()]);
							InitView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	private void Init() {
		share_btn = (LinearLayout) findViewById(R.id.grade_share_btn);
		score_layout = (LinearLayout) findViewById(R.id.grade_score_layout);
		rank_layout = (LinearLayout) findViewById(R.id.grade_rank_layout);

		grade_desc_text = (TextView) findViewById(R.id.grade_desc);
		state_image = (ImageView) findViewById(R.id.grade_state_image);

		share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String param = "";
				try {
					// For example, score "86", rank "A" and state 1 give
					// "?score=86&desc=…&rank=A&state=1"; URLEncoder uses UTF-8 and writes spaces
					// as "+".
					param = Param_Score + URLEncoder.encode(mGrade.getScore(), "utf-8")
							+ Param_Desc + URLEncoder.encode(mGrade.getDesc(), "utf-8")
							+ Param_Rank + URLEncoder.encode(mGrade.getRank(), "utf-8")
							+ Param_State + URLEncoder.encode(mGrade.getState() + "", "utf-8");
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, param stays "" and the bare share page is shared.
					e.printStackTrace();
				}
				String str = "经「尿大夫」鉴定,我的健康指数为"+ mGrade.getScore() + "，您也来试试吧~";
				ShareUtils share = new ShareUtils(5, mContext);
				share.showShare(Url_Share + param, str);
			}
		});
	}
	private void InitView() {
	    //绘制分数指数
		char[] s = mGrade.getScore().toCharArray();
		for(int i=0;i<s.length;i++){
			ImageView image = new ImageView(mContext);
			int number = Integer.parseInt(s[i] + "");
			image.setImageResource(NumberDrwable[number]);
			image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			score_layout.addView(image);
		}
		//绘制等级指数
		char[] rl = mGrade.getRank().toCharArray();
		// One LayoutParams object with a left margin from grade_rank_left is shared by every rank
		// view, so each box is spaced the same way.
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.leftMargin=(int)getResources().getDimension(R.dimen.grade_rank_left);
		
		// One TextView is created per rank character; for example, "A+" produces two boxed
		// letters, 20 sp and centred, each at least the dimension-defined width and height.
		for(int i=0;i<rl.length;i++){
			TextView view = new TextView(mContext);
			view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grade_rank_backgroud));
			view.setLayoutParams(rp);
			view.setText(rl[i]+"");
			view.setTextColor(mContext.getResources().getColor(R.color.blue_cylce));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			view.setMinHeight((int)getResources().getDimension(R.dimen.grade_rank_minheight));
			view.setMinWidth((int)getResources().getDimension(R.dimen.grade_rank_minwidth));
			view.setGravity(android.view.Gravity.CENTER);
			rank_layout.addView(view);
		}
	}
}
