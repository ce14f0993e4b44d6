/*
 * Shows the user's coin balance and two server-supplied task lists (daily tasks and new-user
 * tasks) and lets the user act on each unfinished task. onCreate builds both lists and adapters in
 * initView, then initdata posts a request whose reply refills both lists and notifies their
 * adapters. Each row's button passes the task's rule id to hasdone, which signs in through
 * InitSign, broadcasts a page switch and closes, or opens another screen. Returning from any
 * screen started for a result reloads the data in onActivityResult. Coin totals from point replies
 * are also written to the shared Globe.signModle.
 */
package com.belvatix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.TaskModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.MyListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 尿币任务界面
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener {
	static String INTENT_TASK_FLAG="istask";
	
	public static int INTENT_TASK_ADDPERSON=1001;
	public static int INTENT_TASK_UPDATEACCOUNT=1002;
	public static int INTENT_TASK_ADDRESULT=1003;
	public static int INTENT_TASK_BUYPAPER=1004;
	public static int INTENT_TASK_FEEDBACK=1005;
	
	private TextView mCoinText,mDetailText,mRuleTtext;
	private MyListView mListView;
	private MyListView mDutyListview;
	private ArrayList<TaskModle> mTaskModles;
	private ArrayList<TaskModle> mDutyList;
	private taskAdapter adapter;
	private taskAdapter dutyAdapter;
	private static int []IMG_ID={R.drawable.checkday_0,R.drawable.checkday_1,R.drawable.checkday_2,
		R.drawable.checkday_3,R.drawable.checkday_4,R.drawable.checkday_5,R.drawable.checkday_6,R.drawable.checkday_7};
	String title;
	private   static String webUrl="http://www.rules-host.example/jifen/rules.html";
	
	/**
	 * Runs for every returning request code and result code, including a cancelled one. The screen
	 * reloads the task lists and balance each time, so states changed elsewhere show up.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initdata();
	}
	public static int REQUESTCODE=1000;
	
	
	
	
	/**
	 * The message's what field is passed as the point type to addPoint, so a sender picks the rule
	 * by setting what.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			addPoint(msg.what);
		};
	};
	
	/**
	 * Posts the given type to the point-add interface. On success it reloads the lists and stores
	 * the reply's new total in Globe.signModle; a missing data or allpoint key ends in a caught
	 * JSONException.
	 */
	private void addPoint(final int type){
		RequestParams params=new RequestParams();
		params.put("type", type);
		NetRestClient.post(mContext,NetRestClient.interface_point_add, params, new MyHttpResponseHendlerDialog(mContext,dialog){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					// initdata is called before the reply is parsed. The reload is a separate
					// request, so the coin update below does not wait for it.
					if(CommonUtil.isSuccess(mContext, response)){
						initdata();
						JSONObject data=response.getJSONObject("data");
						String point=data.getString("allpoint");
						Globe.signModle.setCoins(point);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		setHeadTitle("尿币任务");
		setBackListener();
		mImageLoader=ImageLoader.getInstance();
		options=ImageUtils.initImageOptionsNotRound(options);
		initView();
		initdata();
	}

	/**
	 * Both adapters keep a reference to their list here. Later refills must change these same list
	 * objects, not replace them, or the views stop following the data.
	 */
	private void initView() {
		mTaskModles=new ArrayList<TaskModle>();
		mDutyList=new ArrayList<TaskModle>();
		adapter=new taskAdapter(mTaskModles);
		dutyAdapter=new taskAdapter(mDutyList);
		mListView=(MyListView) findViewById(R.id.task_presonListview);
		mDutyListview=(MyListView) findViewById(R.id.task_dutyListview);
		mListView.setAdapter(adapter);
		mDutyListview.setAdapter(dutyAdapter);
		mCoinText=(TextView) findViewById(R.id.task_coins);
		mDetailText=(TextView) findViewById(R.id.task_coindetail);
		mRuleTtext=(TextView) findViewById(R.id.task_coinrule);
		mDetailText.setOnClickListener(this);
		mRuleTtext.setOnClickListener(this);
	}
	
	/**
	 * Fetches the task summary and rebuilds both lists in place. The reply must hold
	 * data.signin_day.userpoint, data.day_user_task and data.new_user_task, and each task needs
	 * all five point_rule and hasdo keys.
	 */
	private void initdata() {
		RequestParams params=new RequestParams();
		NetRestClient.post(mContext, NetRestClient.interface_family_usertask, params, new MyHttpResponseHendlerDialog(mContext,dialog){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				if(CommonUtil.isSuccess(mContext, response)){
					JSONObject data;
					try {
						data = response.getJSONObject("data");
						JSONObject sign_inday=data.getJSONObject("signin_day");
						mCoinText.setText(sign_inday.getString("userpoint"));
						JSONArray d_task=data.getJSONArray("day_user_task");
						// Clearing before the loop keeps repeated reloads from adding duplicate
						// rows.
						mDutyList.clear();
						for (int i = 0; i <d_task.length(); i++) {
							JSONObject task=d_task.getJSONObject(i);
							TaskModle taskModle=new TaskModle();
							taskModle.setRule_value(task.getString("point_rule_value"));
							taskModle.setTask_name(task.getString("point_rule_name"));
							// hasdo is read as an int. 0 means the task is still open, and any
							// other value shows it as done in getView.
							taskModle.setState(task.getInt("hasdo"));
							// point_rule_sign becomes the row id that hasdone switches on, so it
							// must match one of the case values there for the button to do
							// anything.
							taskModle.setId(task.getInt("point_rule_sign"));
							taskModle.setImg(task.getString("point_rule_icon"));
							mDutyList.add(taskModle);
						}
						// Daily tasks are announced before the new-user array is read. A
						// JSONException in the second array therefore still leaves the daily list
						// shown, while the new-user list stays cleared or part-filled and is not
						// notified.
						dutyAdapter.notifyDataSetChanged();
						
						//new task
						JSONArray n_task=data.getJSONArray("new_user_task");
						mTaskModles.clear();
						for (int i = 0; i <n_task.length(); i++) {
							JSONObject task=n_task.getJSONObject(i);
							TaskModle taskModle=new TaskModle();
							taskModle.setRule_value(task.getString("point_rule_value"));
							taskModle.setTask_name(task.getString("point_rule_name"));
							taskModle.setState(task.getInt("hasdo"));
							taskModle.setId(task.getInt("point_rule_sign"));
							taskModle.setImg(task.getString("point_rule_icon"));
							mTaskModles.add(taskModle);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.task_coindetail:
			// The coin-detail page gets the user's token as a query parameter so it can load that
			// user's own records.
			intent.setAction(NetRestClient.Coins_URL+"?token="+Globe.usertoken);
			intent.putExtra("title", "尿币明细");
			intent.setClass(mContext, NorWebActivity.class);
			break;
		case R.id.task_coinrule:
			intent.setAction(webUrl);
			intent.setClass(mContext, WebActivity.class);
			intent.putExtra("title", "尿币规则");
			break;
		}
		startActivity(intent);	
	}
	
	
	/**
	 * Signs the user in by posting point type 1. On success it stores the returned sign-in day
	 * count and coin total in Globe.signModle, marks today as checked, updates the balance text at
	 * once, and then reloads the lists so the sign-in row turns done.
	 */
	private void InitSign(){
		RequestParams params=new RequestParams();
		params.put("type", "1");
		NetRestClient.post(mContext, NetRestClient.interface_point_add, params, new MyHttpResponseHendlerDialog(mContext,dialog){
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				if(CommonUtil.isSuccess(mContext, response)){
					try {
						JSONObject data=response.getJSONObject("data");
						int signday=data.getInt("signinday");
						String point=data.getString("allpoint");
						Globe.signModle.setCheckin_days(signday);
						Globe.signModle.setCoins(point);
						Globe.signModle.setCheck(true);
						mCoinText.setText(point);
						showToast("签到成功");
						initdata();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		});
		
	}
	
	/**
	 * One class serves both lists. Each instance renders whichever list it was given, and getCount
	 * treats a null list as empty.
	 */
	class  taskAdapter extends BaseAdapter{
		ArrayList<TaskModle> mTaskList;

		
		public taskAdapter(ArrayList<TaskModle> mTaskList) {
			super();
			this.mTaskList = mTaskList;
		}

		@Override
		public int getCount() {
			return (null !=mTaskList?mTaskList.size():0);
		}

		@Override
		public TaskModle getItem(int position) {
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id because the tasks have no stable id of their own
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			taskHolder holder=null;
			if(null==convertView){
				convertView=getLayoutInflater().inflate(R.layout.item_task, null);
				holder=new taskHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(taskHolder)convertView.getTag();
			}
			TaskModle modle= getItem(position);
			holder._name.setText(modle.getTask_name());
			holder._point.setText("+"+modle.getRule_value()+"个尿币");
			// State 0 hides the done marker and makes the button active with blue colours. Any
			// other state shows the marker and greys out and disables the button. Both branches
			// set every property, because a recycled row may still carry the other look.
			holder._state.setVisibility(modle.getState()==0?View.INVISIBLE:View.VISIBLE);
			if (modle.getState()==0) {
				holder._name.setTextColor(getResources().getColor(R.color.black_text));
				holder._hasdone.setTextColor(getResources().getColor(R.color.blue_cylce));
				holder._hasdone.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_btn_orderdetails));
				holder._point.setTextColor(getResources().getColor(R.color.blue_cylce));
				holder._hasdone.setEnabled(true);
			}else{
				holder._name.setTextColor(getResources().getColor(R.color.grav_text));
				holder._hasdone.setTextColor(getResources().getColor(R.color.grav_text));
				holder._hasdone.setBackgroundDrawable(getResources().getDrawable(R.drawable.grav_btn_orderdetails));
				holder._point.setTextColor(getResources().getColor(R.color.grav_text));
				holder._hasdone.setEnabled(false);
			}
			
			mImageLoader.displayImage(modle.getImg(), holder._icon, options);
			//设置点击监听事件
			holder._hasdone.setOnClickListener(new hasdone(modle.getId()));
			return convertView;
		}
		
	}
	
	/**
	 * pos holds the task's rule id from point_rule_sign, not a list position. Ids with no case
	 * here do nothing.
	 */
	class hasdone implements View.OnClickListener{
		int pos=0;
		
		public hasdone(int pos) {
			super();
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			switch (pos) {
			case 1:
				//签到
				InitSign();
				break;
			// Ids 4, 17, 18, 19 and 20 send a broadcast with BottomMainActivity's action and close
			// this screen, so the main screen can switch pages. Ids 17, 19 and 20 all use the same
			// action.
			case 4:
				intent.setAction(BottomMainActivity.Type_Broad_SkipHealthy);
				sendBroadcast(intent);
				TaskActivity.this.finish();
				break;
			// Ids 8, 9 and 28 keep this screen open and start the next one for a result, so coming
			// back triggers onActivityResult and a reload.
			case 8://添加家人
				intent.setClass(mContext, PersonAddActivity.class);
				startActivityForResult(intent, REQUESTCODE);
				break;
			case 9://完善资料
				intent.setClass(mContext, AccountActivity.class);
				startActivityForResult(intent, REQUESTCODE);
				break;
			case 17:
				intent.setAction(BottomMainActivity.Type_Broad_SkipPage);
				sendBroadcast(intent);
				TaskActivity.this.finish();
				break;
			case 18://跳转检测界面
				intent.setAction(BottomMainActivity.Type_Broad_SkipCheck);
				sendBroadcast(intent);
				TaskActivity.this.finish();
				break;
			case 19:
				intent.setAction(BottomMainActivity.Type_Broad_SkipPage);
				sendBroadcast(intent);
				TaskActivity.this.finish();
				break;
			case 20:
				intent.setAction(BottomMainActivity.Type_Broad_SkipPage);
				sendBroadcast(intent);
				TaskActivity.this.finish();
				break;
			// Opens the question screen as a plain start and closes this one, so no reload happens
			// on return.
			case 27:
				intent.setClass(mContext, QuestionActivity.class);
				startActivity(intent);
				TaskActivity.this.finish();
				break;
			case 28:
			    intent.setClass(mContext, AccountActivity.class);
				startActivityForResult(intent, REQUESTCODE);
				break;
			}
		}
	}

	/**
	 * Caches the row's views once per inflated row, so binding a reused row skips the lookups.
	 */
	class taskHolder{
		private TextView _name;
		private TextView _point;
		private ImageView _state;
		private ImageView _icon;
		private Button _hasdone;
		public taskHolder(View view) {
			_name=(TextView) view.findViewById(R.id.task_name_text);
			_point=(TextView) view.findViewById(R.id.task_point_text);
			_state=(ImageView) view.findViewById(R.id.task_state_img);
			_icon=(ImageView) view.findViewById(R.id.task_icon);
			_hasdone=(Button) view.findViewById(R.id.task_btn);
		}
		
	}
	
}
