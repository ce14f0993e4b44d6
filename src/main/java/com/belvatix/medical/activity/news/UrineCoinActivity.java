/*
 * Sets up the coin task screen: header, coin amount, detail and rule buttons, and two task lists.
 * Static arrays pair each daily task label and each newcomer task label with an icon by index.
 * TaskAdapter takes such a label and icon pair, and its row count comes from the label array.
 * onCreate only binds views and sets the title.
 */
package com.belvatix.medical.activity.news;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.widget.MyListView;

/**
 * 尿币任务界面
 * 
 */
public class UrineCoinActivity extends BaseActivity {
	
	private Button detailsBtn,ruleBtn;
	private TextView amountText;
	private MyListView dutyListView,personListView;
	
	/**
	 * Parallel to Duty_IMAGE: label i goes with icon i, seven each, so adding a task means
	 * extending both.
	 */
	private static String[] Duty_TEXT = new String[]{"签到","检测","答题","发帖","回复","分享资讯","点赞"};
	private static int[] Duty_IMAGE = new int[]{R.drawable.uc_checkin,R.drawable.uc_check,R.drawable.uc_question,R.drawable.uc_page
												,R.drawable.uc_reply,R.drawable.uc_info,R.drawable.uc_thumbsup};
	
	/**
	 * Parallel to FRESH_PERSON_IMG, with three entries each.
	 */
	private static String[] FRESH_PERSON_TEXT = new String[]{"完善资料","编辑头像","增加家庭成员"};
	private static int[] FRESH_PERSON_IMG = new int[]{R.drawable.uc_edit,R.drawable.uc_icon,R.drawable.uc_family};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urinecoin);
		setBackListener();
		setHeadTitle("尿币任务");
		initView();
	}
	
	private void initView(){
		amountText=(TextView)findViewById(R.id.uc_amount);
		detailsBtn=(Button)findViewById(R.id.uc_detail);
		ruleBtn=(Button)findViewById(R.id.uc_rule);
		dutyListView=(MyListView)findViewById(R.id.uc_dutyListview);
		personListView=(MyListView)findViewById(R.id.uc_presonListview);
	}
	
	/**
	 * Holds one row's icon, state icon and label views.
	 */
	class UCHolder{
		ImageView _image,_state;
		TextView _text;
	}
	
	class TaskAdapter extends BaseAdapter{
		private int[] image;
		private String[] text;
		/**
		 * Keeps both arrays as given; the icon array must be at least as long as the label array.
		 */
		public TaskAdapter(String[] text,int[] image) {
			this.text=text;
			this.image=image;
		}

		@Override
		public int getCount() {
			return text.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
		
	}
}
