/*
 * Lets the user write a circle post with a title, body text, a target circle and pictures, then
 * sends it to the server. On creation it fetches the circle list, and only when that arrives does
 * it build the wheel popup used to pick one. Pictures from the gallery screen or the camera are
 * kept in viewList, in front of a trailing null slot that the grid shows as the add button.
 * Sending uploads each picture in turn, chaining the uploads through the Handler, and only then
 * posts the title, text, chosen circle and comma-joined image URLs.
 */
package com.belvatix.medical.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.news.PageFragment3;
import com.belvatix.medical.camera.CameraActivity;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.Base64Utils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.CreateBmpFactory;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.wheelview.CircleWheelView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TieziAddActivity extends BaseActivity implements View.OnClickListener{
	
	private GridView gv;
	private EditText editText;
	private Button btn_send;
	private EditText title_edit;
	private MyGridViewAdapter adapter;
	/**
	 * Kept equal to viewList.size() - 1, the picture count without the add-button slot, after
	 * every add or delete.
	 */
	public static int bitmap_size;// 记录已选图片数量
	/**
	 * Never assigned in this class.
	 */
	ArrayList<String> data;
	public static int REQUESTCODE = 101;
	/**
	 * The activity's own window attributes, shared by both popups; alpha is set to 0.4 to dim the
	 * screen while the circle popup shows and reset to 1 on close.
	 */
	private WindowManager.LayoutParams lp;
	private RelativeLayout selectType;
	private TextView selectTypetxt;
	private PopupWindow iconWindow;
	private PopupWindow circleWindow;
	// 图片选择窗口的按钮
	private LinearLayout btn_selectPhoto, btn_selectCancel, btn_camera;
	private CircleWheelView selectTypeView;
	private TextView circle_close;
	private View iconTempView;
	private View circleView;
	private CreateBmpFactory mCreateBmpFactory;
	private InputMethodManager inputManager;
	/**
	 * Circles in the order the server returned them; publish() and initType() index it by wheel
	 * position.
	 */
	private ArrayList<CircleModle> lists;
	private LayoutInflater inflater;
	ArrayList<String> code;
	/**
	 * Invariant: the last element is always null and stands for the add button, and new pictures
	 * are inserted at index 0, so real pictures occupy indices 0 to size-2.
	 */
	private List<Bitmap> viewList;
	/**
	 * Drives the sequential upload: postImg() posts pos+1 to upload the next picture, or 0 once
	 * the last one is done. Since pos starts at 0, pos+1 is never 0, so 0 can only mean done.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 非0为下一张待上传图片的位置，0表示图片已全部上传
			if(msg.what!=0)
			{
				subBitmap(msg.what);	
			}else
			{
				publish();
			}
		
			
		}
		
	};
	
	String imageUrl = "";
	/**
	 * Reset by subBitmap() but never read here.
	 */
	boolean isFinish = false;
	int imageSize = 0;

	private GoogleApiClient client;
	
	/**
	 * Prefix that turns a plain file path into a URI that ImageLoader can load.
	 */
	String file = "file://";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tieziadd);
		// The field is static, so it is reset here in case an earlier instance left a count
		// behind.
		bitmap_size = 0;
		lp = getWindow().getAttributes();
		 mCreateBmpFactory = new CreateBmpFactory(this);
		 inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		 mImageLoader = ImageLoader.getInstance();
		 lists = new ArrayList<CircleModle>();
		setBackListener();
		setHeadTitle("发布动态");
		// Starts the asynchronous circle fetch; the circle popup does not exist until it succeeds.
		initdata();
		btn_send = (Button) findViewById(R.id.publish_send);
		btn_send.setOnClickListener(this);
		title_edit = (EditText) findViewById(R.id.publish_title);
		InitPopup();//初始化PopupWindow
		gv = (GridView) findViewById(R.id.publish_gridView);
		
		viewList =new ArrayList<Bitmap>();
		// 添加一个添加图片按钮
		viewList.add(null);

		adapter = new MyGridViewAdapter();
		gv.setAdapter(adapter);
		editText = (EditText) findViewById(R.id.publish_editext);
		
		 editText.setOnTouchListener(new View.OnTouchListener() {   
		        @Override  
		        public boolean onTouch(View v, MotionEvent event) {       
		                if (canVerticalScroll(editText)) {   
		                    // 在有滚动的情况下，让父控件不要拦截Touch事件   
		                    v.getParent().requestDisallowInterceptTouchEvent(true);  
		                }    
		            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {  
		                v.getParent().requestDisallowInterceptTouchEvent(false);  
		            }  
		            // Returning false lets the EditText still handle the touch itself; the
		            // listener only changes whether the parent may steal it.
		            return false;  
		        }  
		    });
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		selectType = (RelativeLayout) findViewById(R.id.publish_sendType_btn);
		selectTypetxt = (TextView) findViewById(R.id.publish_sendType_text);
		selectType.setOnClickListener(this);
		
	}
	 
	/**
	 * Decides whether the text box has content to scroll, from the content height minus the
	 * visible height (with the compound padding removed). Example: content 300 px in a 200 px view
	 * gives a difference of 100. At scrollY 0 the test 0 < 99 holds, so it returns true. If the
	 * content is shorter, the difference is negative, for example -50. Then 0 < -51 fails and
	 * scrollY > 0 fails, so it returns false.
	 */
	public static boolean canVerticalScroll(EditText editText) {
	    //滚动的距离
	    int scrollY = editText.getScrollY();
	    //控件内容的总高度
	    int scrollRange = editText.getLayout().getHeight();
	    //控件实际显示的高度
	    int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() -editText .getCompoundPaddingBottom();
	    //控件内容总高度与实际显示高度的差值
	    int scrollDifference = scrollRange - scrollExtent;
	 
	    if(scrollDifference == 0) {
	        return false;
	    }
	    
	    return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}
	
	/**
	 * Final step of sending. It runs straight from onClick when there are no pictures, or through
	 * the Handler after the last upload has prepended its URL to imageUrl.
	 */
	private void publish() {
		RequestParams params = new RequestParams();
		params.put(NetRestClient.param_fid,Globe.defaultPersonModle.getFid());
		// Turns the wheel's getSeleted() value into an index into lists by subtracting one.
		int i = selectTypeView.getSeleted()-1;
		params.put("circle_id", lists.get(i).getCircle_id());
		params.put("content", editText.getText().toString());
		// imageUrl has the form "u1,u0,", with the newest upload first. Dropping the last
		// character gives "u1,u0".
		if(viewList.size()>1)
		{
			// 去掉末尾多余的逗号
			String url = imageUrl.substring(0, imageUrl.length()-1);
			params.put("img", url);
			Log.e("imageUrl", imageUrl);
		}
		params.put("title", title_edit.getText().toString());
		NetRestClient.post(mContext,
				NetRestClient.interface_circleposts_create, params,
				new MyHttpResponseHendlerDialog(mContext,dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response.toString());
						try {
							showToast(response.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only a response that CommonUtil accepts makes the list screen refresh by
						// broadcast and closes this screen. Otherwise the user stays here with the
						// server message shown.
						if (CommonUtil.isSuccess(mContext, response)) {
							Intent intent = new Intent(PageFragment3.Type_Broad_refresh);
							sendBroadcast(intent);
							finish();
						}
						
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Runs on success and on failure alike, so the loading state shown in
						// onClick is always cleared.
						finishLoading();
					}
				});
	}
	private void InitPopup() {

		iconTempView = getLayoutInflater().inflate(R.layout.window_selectphoto,
				null);
		iconWindow = ShowPopWindow(iconTempView, lp);
		btn_selectPhoto = (LinearLayout) iconTempView
				.findViewById(R.id.select_photo);
		btn_selectCancel = (LinearLayout) iconTempView
				.findViewById(R.id.cancel_photo);
		btn_camera = (LinearLayout) iconTempView
				.findViewById(R.id.select_camera);

		btn_camera.setOnClickListener(this);
		btn_selectPhoto.setOnClickListener(this);
		btn_selectCancel.setOnClickListener(this);
	}

	/**
	 * Called only from initdata's success path, after lists is filled. This is why onClick ignores
	 * the circle button while circleWindow is still null.
	 */
	private void initType() {
		circleView = getLayoutInflater().inflate(R.layout.wheelview_circle, null);
		circleWindow = ShowPopWindow(circleView, lp);
		selectTypeView = (CircleWheelView) circleView.findViewById(R.id.wheelview);
		circle_close = (TextView) circleView.findViewById(R.id.wheelview_btn);
		circle_close.setOnClickListener(this);
		// Restores full brightness however the popup is dismissed, not only through the close
		// button.
		circleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		if(lists!=null)
		{
			List<String> list = new ArrayList<>();
			for(int i=0;i<lists.size();i++){
				 list.add(lists.get(i).getCircle_name());	
				 // Called on every pass with the growing list, so the wheel ends holding every
				 // circle name in server order.
				 selectTypeView.setItems(list);
			}
		}
		selectTypeView.setOnWheelViewListener(new CircleWheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				selectTypetxt.setText(item);
			}
		});
		// TieziActivity's circle popup names the chosen circle's id as the Intent action.
		for (int i = 0; i < lists.size(); i++) {
			// circle_id is an int, so it is concatenated with "" to compare it as a string with
			// the action. A null action matches nothing.
			if ((lists.get(i).getCircle_id() + "").equals(getIntent().getAction())) {
				selectTypeView.setCurrentItem(i);
				selectTypetxt.setText(lists.get(i).getCircle_name());
			}
		}

	}
	private void initdata() {
		RequestParams params = new RequestParams();
		// The token is optional; without it the request is sent with no token parameter.
		if (Globe.usertoken != null) {
			params.put(NetRestClient.param_usertoken,
					Globe.usertoken);
		}
		NetRestClient.post4(mContext,
				NetRestClient.interface_circleposts_circle_new, params,
				new MyLoadHttpResponseHendler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("TAG",response.toString());
						try {
							JSONArray jsonArray = response.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								CircleModle circleModle = new CircleModle();
								circleModle.setCircle_id(jsonObject.getInt("circle_id"));
								circleModle.setCircle_name(jsonObject.getString("circle_name"));
								circleModle.setUser_counts(jsonObject.getInt("user_counts"));
								lists.add(circleModle);
							}
							initType();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Uploads one Base64-encoded picture and hands control back to the Handler for the next one.
	 */
	private void postImg(String source,final int pos) {
		RequestParams params = new RequestParams();
		params.put("img", source);
		NetRestClient.post(mContext,
				NetRestClient.interface_circleposts_postimg, params,
				new MyHttpResponseHendlerDialog(mContext,dialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response.toString());
						try {
							// Prepends, so URLs come out in reverse upload order, each followed by
							// a comma.
							imageUrl = response.getString("data")+","+imageUrl;
							// viewList.size()-2 is the index of the last real picture. With 3
							// pictures the size is 4, so pos 2 ends the chain.
							if(pos==viewList.size()-2)
							{
								handler.sendEmptyMessage(0);
								
							}else
							{
								handler.sendEmptyMessage(pos+1);
							
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_send:
				// Ignores rapid repeat taps so a post is not sent twice.
				if (CommonUtil.isFastClick()) {
					 return;
				}
			String content = editText.getText().toString();
			String title = title_edit.getText().toString();
			// Content under ten characters is rejected first, so the empty check below never fires
			// for content that reaches it.
			if(content.length()<10)
			{
				showToast("帖子内容须超出10个字符");
				break;
			}
			if (CommentDetailsActivity.containsEmoji(content)||CommentDetailsActivity.containsEmoji(title)) {
				showToast("暂不支持文本表情");
				break;
			}
			if (CommonUtil.isEmpty(content)) {
				showToast("帖子内容不能为空");
				break;
			}
			if(CommonUtil.isEmpty(selectTypetxt.getText().toString())){
				showToast("请选择发布圈子");
				return;
			}
			// More than one element means at least one picture besides the add slot; uploads start
			// at index 0 with imageUrl cleared.
			if(viewList.size()>1)
			{
				ShowLoading();
				imageUrl = "";
				subBitmap(0);
			}else
			{
				ShowLoading();
				publish();
			}
			break;
			
		case R.id.select_camera:
			if (CommonUtil.cameraIsCanUse()) {
				mCreateBmpFactory.OpenCamera();
				iconWindow.dismiss();
			}else
			{
				showToast("请在设置里允许打开相机");
			}
		
			break;
		// 选择图片
		case R.id.select_photo:
			
			if(CommonUtil.verifyStoragePermissions(mContext))
			{
				Intent intent = new Intent(mContext,CameraActivity.class);
				startActivityForResult(intent, REQUESTCODE);
			}
			iconWindow.dismiss();
			break;
		case R.id.publish_sendType_btn:
			// Does nothing until the circle list has loaded and initType() has built the popup.
			if (circleWindow == null) break;
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			circleWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.wheelview_btn:
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
			circleWindow.dismiss();
			// Copies the wheel's current item into the label, which is the field the send check
			// requires to be non-empty.
			selectTypetxt.setText(selectTypeView.getSeletedItem());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUESTCODE results come from CameraActivity with a serialized list of file paths under
		// "bitmap"; any other request code is handed to CreateBmpFactory as a camera result.
		if(requestCode == REQUESTCODE)
		{
			if(data!=null)
			{
				Bundle b = data.getExtras();
				List<String> list =(List<String>) b.getSerializable("bitmap");
				for(int i=0;i<list.size();i++)
				{
					// Loads synchronously on the calling thread; paths that fail to decode are
					// skipped.
					Bitmap map = mImageLoader.loadImageSync(file+list.get(i));
					if(map != null)
					{
						viewList.add(0, map);
					}
				}
				bitmap_size = viewList.size()-1;
				adapter.notifyDataSetChanged();
			}
			
		}else
		{
			// Only a non-null bitmap is added, but the count is recomputed either way.
			String filePath = mCreateBmpFactory.getBitmapFilePath(requestCode, resultCode, data);
			Bitmap bmp = mImageLoader.loadImageSync(file+filePath);
			if (bmp!= null) {
				viewList.add(0, bmp);
				adapter.notifyDataSetChanged();
			}
			Log.d("TAG", "bitmap_size:"+viewList.size());
			bitmap_size  = viewList.size()-1;
		}
	}

	/**
	 * Builds the grid from viewList, with the add button always in the last cell and a thumbnail
	 * in every earlier cell.
	 */
	public class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(viewList == null)
				return 0;
			return viewList.size();
		}

		@Override
		public Object getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			View view = null;
			inflater = LayoutInflater.from(TieziAddActivity.this);
			
			// 最后一个为添加图片按钮，其余为图片
			if (position == viewList.size() - 1) {
				view = inflater.inflate(R.layout.gv_item_add, null);
				view.findViewById(R.id.add).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A size of 10 means nine pictures plus the add slot. Only this
								// button checks the limit.
								if (viewList.size() == 10) {
									Toast.makeText(getApplicationContext(),
											"已达到最多图片数量", Toast.LENGTH_SHORT)
											.show();
								} else {
									
									inputManager.hideSoftInputFromWindow(
											v.getWindowToken(), 0);
									iconWindow.showAtLocation(v,
											Gravity.BOTTOM, 0, 0);
								}
							}
						});
			} else {
				view = inflater.inflate(R.layout.gv_item_pic, null);
				ImageButton imgBtn = (ImageButton) view.findViewById(R.id.pic);
				imgBtn.setImageBitmap(viewList.get(position));
				imgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 大图片弹出窗口
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TieziAddActivity.this);
						View dlgView = inflater.inflate(R.layout.dlg_view, null);
						ImageView imgView = (ImageView) dlgView
								.findViewById(R.id.bigPic);
						imgView.setImageBitmap(viewList.get(position));
						builder.setView(dlgView);
						final Dialog showDialog = builder.show();
						dlgView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDialog.dismiss();
							}
						});
					}
				});
				// 删除按钮
				view.findViewById(R.id.delete).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// Deletes by the position captured when the cell was built;
								// notifyDataSetChanged rebuilds every cell so later positions
								// shift down.
								viewList.remove(position);
								// 减去添加按钮占用的一项
								bitmap_size = viewList.size() - 1;
								adapter.notifyDataSetChanged();
							}
						});
			}
			return view;
		}

	}
	
	/**
	 * Compresses the picture at pos, converts it to bytes and Base64-encodes it before uploading,
	 * keeping the position so postImg can decide what comes next.
	 */
	private void subBitmap(int pos) {
		isFinish =false;
		Bitmap bp = viewList.get(pos);
		bp = ImageUtils.compressImage(bp);
		byte[] source = ImageUtils.Bitmap2Bytes(bp);
		postImg(Base64Utils.encode(source),pos);
	}
}
