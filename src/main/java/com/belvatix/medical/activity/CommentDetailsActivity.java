/*
 * Shows one circle post, identified by the intent's action string, with its comments in a
 * pull-to-refresh list that loads pages at both ends. The post fills a list header, and its like,
 * favorite and comment-count bar exists twice, as a second list header and as a fixed bar shown
 * once the list scrolls past its top rows; both copies are set together from the shared thumb_id,
 * collect_id and count fields. Tapping a comment row or a comment button opens a reply box, and
 * sending posts the text and then reloads the post and page 1 of the comments. Post images open in
 * a full-screen popup gallery.
 */
package com.belvatix.medical.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.adapter.CommentAdapter;
import com.belvatix.medical.adapter.CommentImgAdapter;
import com.belvatix.medical.banner.AdEntity;
import com.belvatix.medical.banner.EmptyAd;
import com.belvatix.medical.banner.ImageWindow;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CommentModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;
import com.belvatix.medical.emoji.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most clicks arrive in onClick, which sends logged-out users to login before any like, favorite
 * or comment request is made.
 */
public class CommentDetailsActivity extends BaseActivity implements
		OnClickListener {
	private ListView listView;
	private CircleImageView icon;
	private ImageView imageView;
	private TextView time, name, title;
	private TextView content;
	private CheckBox isThumb, isCollect;
	private View headView;
	private PullToRefreshListView mListView;
	private CommentAdapter mAdapter;
	private ArrayList<CommentModle> mComments;
	private ExpandGridView imgGridView;
	private ArrayList<String> imgList;
	private CommentImgAdapter imgAdapter;
	/**
	 * One-based page number that setdata puts into the request URL; pull-down and a successful
	 * post reset it to 1, and pull-up increments it.
	 */
	private int currentPage = 1;
	private PopupWindow imagePopup;
	private View tempView;
	private ImageWindow imageWindow;
	private LinearLayout back_layout;
	private LinearLayout float_layout;
	private TextView float_text, float_text2;
	private CheckBox isThumb2, isCollect2;
	private View float_view;
	private TextView comment_btn, comment_btn2;
	private EditText articleEdit;
	private RelativeLayout articleReplyBox;
	private InputMethodManager inputManager;
	private Button send_commonet;
	private List<AdEntity> adEntities;
	private List<ImageView> imageUrl;
	/**
	 * Pull-down empties the list at once and refetches page 1; pull-up asks for the next page,
	 * whose rows setdata appends after the existing ones.
	 */
	OnRefreshListener2<ListView> onRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			mComments.clear();
			mAdapter.notifyDataSetChanged();
			setdata();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage++;
			setdata();

		}
	};
	/**
	 * Comment count shown on both like checkboxes; thumb() raises it by one locally instead of
	 * reloading the post.
	 */
	int thumb_total = 0;
	/**
	 * True when the reply box was opened from a comment row, false when opened from a comment
	 * button; postCommonet uses it to choose type 2 or 1 and whether to send the to_* fields.
	 */
	boolean isReply = false;
	/**
	 * 0 means the user has not liked the post; any other value means liked, and thumb() sets -1
	 * after a successful like.
	 */
	int thumb_id = 0;
	/**
	 * 0 means not in favorites; otherwise it holds the favorite id that delPage sends to cancel
	 * it.
	 */
	int collect_id = 0;
	/**
	 * Opens the gallery popup at the tapped grid image.
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			imageWindow.refresh(position);
			imagePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	};

	/**
	 * Order matters: init and setHeadView create the views and lists that the setdata and
	 * initViews response handlers write into, setEditView must run before any click reaches the
	 * reply box, and initPopup creates the imageWindow that initViews' handler fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		setHeadTitle("帖子详情");
		setBackListener();
		// Replaces the fixed 1280 default with the real window height used by setYOffset.
		screenHeight = CommonUtil.getWindowsHight(mContext);
		mImageLoader = ImageLoader.getInstance();
		options = ImageUtils.initImageOptionsNotRound(options);
		init();
		setdata();
		setEditView();
		initViews();
		initPopup();
	}

	/**
	 * Builds the full-screen gallery popup; a height of -1 is MATCH_PARENT, and its back button is
	 * handled at the start of onClick.
	 */
	private void initPopup() {
		tempView = this.getLayoutInflater().inflate(R.layout.window_image, null);
		imageWindow = (ImageWindow) tempView
				.findViewById(R.id.banner_imagewindow);
		back_layout = (LinearLayout) tempView.findViewById(R.id.banner_backbtn);
		imagePopup = ShowPopWindow(tempView, null);
		imagePopup.setHeight(-1);
		imagePopup.setOnDismissListener(null);
		back_layout.setOnClickListener(this);
	}

	/**
	 * Builds the list with two header views, headView for the post and float_view for the inline
	 * action bar, and wires the touch, scroll and row-click handlers.
	 */
	private void init() {
		headView = this.getLayoutInflater().inflate(R.layout.head_comment, null);
		float_view = this.getLayoutInflater().inflate(R.layout.float_action,
				null);
		mComments = new ArrayList<CommentModle>();
		// The adapter shares mComments, so setdata only mutates this list and calls
		// notifyDataSetChanged; replacing the list instance would detach it from the adapter.
		mAdapter = new CommentAdapter(mComments, mContext, replyHandler);
		mListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		listView = mListView.getRefreshableView();
		listView.addHeaderView(headView);
		listView.addHeaderView(float_view);
		listView.setAdapter(mAdapter);
		listView.setOnTouchListener(listener);
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(onRefreshListener);
		setHeadView();
		setFloatView();
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// The fixed float_layout bar appears only once the first visible row index reaches
				// 2, so the fixed copy of the actions takes over after the leading rows have
				// scrolled off.
				if (firstVisibleItem >= 2) {
					float_layout.setVisibility(View.VISIBLE);
				} else {
					float_layout.setVisibility(View.GONE);
				}

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Rows 0 to 2 are not comments and are ignored; row 5, for example, maps to
				// comment index 2 in mComments.
				if(position<3){
					return;
				}
				isReply = true;
				Bundle bundle = new Bundle();
				bundle.putInt("position", position - 3);
				Message message = Message.obtain();
				message.setData(bundle);
				replyHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Sends either a new comment or a reply, depending on isReply, after rejecting empty text or
	 * text that containsEmoji flags.
	 */
	private void postCommonet() {
		if (CommonUtil.isEmpty(articleEdit.getText().toString())) {
			showToast("评论不能为空");
			return;
		}
		if(containsEmoji(articleEdit.getText().toString())){
			showToast("评论暂不支持表情");
			return;
		}
		inputManager.hideSoftInputFromWindow(articleEdit.getWindowToken(), 0);
		// Undoes the shifts made in showKeyboardHandler: with comment index 2 and h headers,
		// currentPosition became 2 + h + 1, so this gives (2 + h + 1) - 1 - h = 2. The value is
		// only read when isReply is true.
		int commentIndex = currentPosition - 1
				- listView.getHeaderViewsCount();
		RequestParams params = new RequestParams();
		params.put("posts_id", getIntent().getAction());
		params.put("content", articleEdit.getText().toString());
		params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
		params.put("type", true == isReply ? 2 : 1);
		if (isReply) {
			CommentModle commentModle = mComments.get(commentIndex);
			// The reply target is the tapped comment's author: its user_id, family_id and the
			// possibly masked family_name stored by setdata.
			params.put("to_user_id", commentModle.getReply2userid());
			params.put("to_family_id", commentModle.getReply2familyid());
			params.put("to_user_name", commentModle.getReplyname());

		}
		NetRestClient.post(mContext,
						NetRestClient.interface_circleposts_addcomment, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					System.out.println(response.toString());

					// On success the box is closed and cleared, then both the post header, for the
					// new comment count, and page 1 of the comments are reloaded; the server
					// message is shown whether or not the post succeeded.
					if (CommonUtil.isSuccess(mContext, response)) {
						articleReplyBox.setVisibility(View.GONE);
						articleEdit.clearFocus();
						articleEdit.setText("");
						articleEdit.setHint("");
						initViews();
						currentPage = 1;
						setdata();
					}
					try {
						showToast(response.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

		});
	}

	/**
	 * Fetches the post itself and fills the header, both action bars and the image views; any
	 * missing required JSON key aborts the rest of the filling at that point.
	 */
	private void initViews() {
		RequestParams params = new RequestParams();
		params.put("posts_id", getIntent().getAction());
		NetRestClient.post(mContext,
				NetRestClient.interface_circleposts_details, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
			public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					System.out.println(response.toString());
					try {
						JSONObject data = response.getJSONObject("data");
						JSONObject posts = data.getJSONObject("posts");
						mImageLoader
								.displayImage(
										NetRestClient.IMAGE_URL
												+ posts.getString("family_headimgurl"), icon,
										options);
						content.setText(posts.getString("posts_content"));
						title.setText(posts.getString("posts_title"));
						time.setText(CommonUtil.formatDate(posts.getLong("created_at")));
						String familyName = posts.getString("family_name");
						// Names of exactly 11 characters keep their first 3 and last 4 characters
						// with **** between, so "abcdefghijk" becomes "abc****hijk"; other lengths
						// are shown unchanged.
						if(11== familyName.length()){
							familyName = familyName.substring(0,3)+"****"+familyName.substring(7,familyName.length());
						}
						name.setText(familyName);
						thumb_total = posts.getInt("zan_total");
						isThumb.setText(thumb_total + "");
						isThumb2.setText(thumb_total + "");
						thumb_id = posts.getInt("posts_zan_id");
						collect_id =posts.optInt("favorite_id", 0);
						// Each checkbox is checked when its id is non-zero, matching the rule
						// onClick uses to decide between like, favorite and cancel.
						isThumb.setChecked(thumb_id == 0 ? false : true);
						isThumb2.setChecked(thumb_id == 0 ? false : true);
						isCollect.setChecked(collect_id == 0 ? false : true);
						isCollect2.setChecked(collect_id == 0 ? false : true);
						int comment_total = posts.getInt("comment_total");
						float_text.setText("全部评论(" + comment_total + ")");
						float_text2.setText("全部评论(" + comment_total + ")");
						comment_btn.setText(comment_total + "");
						comment_btn2.setText(comment_total + "");
						boolean ischeck = posts.optInt("favorite_id", 0) == 0 ? false
								: true;
						isCollect.setChecked(ischeck);
						isCollect2.setChecked(ischeck);

						// Each image URL is pic_server + "/" + pic_url, and adEntities gets one
						// EmptyAd per image so the gallery receives two lists of equal length.
						JSONArray posts_img = data.getJSONArray("posts_img");
						// imgList is the same instance the grid adapter holds, so it is cleared
						// and refilled rather than replaced.
						imgList.clear();
						adEntities = new ArrayList<AdEntity>();
						for (int i = 0; i < posts_img.length(); i++) {
							JSONObject json = posts_img.getJSONObject(i);
							String servers = json.getString("pic_server") + "/";
							imgList.add(servers + json.getString("pic_url"));
							adEntities.add(new EmptyAd(mContext));
						}
						// One image uses the single large ImageView and two or more use the grid;
						// with no images neither view is made visible.
						if (1 == imgList.size()) {
							imageView.setVisibility(View.VISIBLE);
							mImageLoader.displayImage(imgList.get(0),
									imageView, options);
							imageWindow.setAdList(adEntities, imgList);
						} else if (2 <= imgList.size()) {
							imgGridView.setVisibility(View.VISIBLE);
							imgAdapter.notifyDataSetChanged();
							imageWindow.setAdList(adEntities, imgList);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

					;
		});
	}

	/**
	 * Finds both copies of the action bar: the fixed one in the activity layout and the inline one
	 * inside float_view, and routes all their clicks to onClick.
	 */
	private void setFloatView() {
		float_layout = (LinearLayout) findViewById(R.id.float_layout);
		float_text = (TextView) findViewById(R.id.float_text);
		isThumb = (CheckBox) findViewById(R.id.action_dz);
		isCollect = (CheckBox) findViewById(R.id.action_collect);
		comment_btn = (TextView) findViewById(R.id.action_comment);
		float_text2 = (TextView) float_view.findViewById(R.id.float_text2);
		isThumb2 = (CheckBox) float_view.findViewById(R.id.action_dz2);
		isCollect2 = (CheckBox) float_view.findViewById(R.id.action_collect2);
		comment_btn2 = (TextView) findViewById(R.id.action_comment2);
		isThumb.setOnClickListener(this);
		isThumb2.setOnClickListener(this);
		isCollect.setOnClickListener(this);
		isCollect2.setOnClickListener(this);
		comment_btn.setOnClickListener(this);
		comment_btn2.setOnClickListener(this);
	}

	/**
	 * Adds the post to favorites and keeps the returned favorite id in collect_id, so a later
	 * click on either favorite box calls delPage with it.
	 */
	private void collectPage() {
		RequestParams params = new RequestParams();
		params.put("posts_id", getIntent().getAction());
		params.put(NetRestClient.param_fid, Globe.userModle.getFid());
		NetRestClient.post(mContext,
				NetRestClient.interface_favorite_collecttz,
				params, new MyHttpResponseHendler(mContext) {
					public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (CommonUtil.isSuccess(mContext, response)) {
						try {
							collect_id = response.getInt("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						isCollect.setChecked(true);
						isCollect2.setChecked(true);
						showToast("收藏成功");
					}
			}

					;
		});
	}

	/**
	 * Removes the favorite named by collect_id; on success collect_id returns to 0 so the next
	 * click adds it again.
	 */
	private void delPage() {
		RequestParams params = new RequestParams();
		params.put("favorite_id", collect_id);
		NetRestClient.post(mContext,
				NetRestClient.interface_favorite_cancelnews,
				params, new MyHttpResponseHendler(mContext) {
					public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					System.out.println(response.toString());
					if (CommonUtil.isSuccess(mContext, response)) {
						collect_id = 0;
						isCollect.setChecked(false);
						isCollect2.setChecked(false);
						showToast("已取消收藏");
					}
			}

					;
		});
	}

	/**
	 * Binds the post header views and creates imgList and its grid adapter, which initViews later
	 * fills.
	 */
	private void setHeadView() {
		icon = (CircleImageView) headView.findViewById(R.id.comment_icon);
		title = (TextView) headView.findViewById(R.id.comment_title);
		name = (TextView) headView.findViewById(R.id.comment_username);
		content = (TextView) headView.findViewById(R.id.commente_content);
		time = (TextView) headView.findViewById(R.id.comment_createtime);
		imgGridView = (ExpandGridView) headView.findViewById(R.id.comment_gridview);
		imageView = (ImageView) headView.findViewById(R.id.comment_drawable);
		// The single-image view always opens the gallery at index 0.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageWindow.refresh();
				imageWindow.setCurrent(0);
				imagePopup.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		imgList = new ArrayList<String>();
		imgAdapter = new CommentImgAdapter(mContext, imgList);
		imgGridView.setAdapter(imgAdapter);
		imgGridView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Loads one page of comments for currentPage and the post id, adding the user token only when
	 * one is set.
	 */
	private void setdata() {
		RequestParams params = new RequestParams();
		params.put("posts_id", getIntent().getAction());
		if (null != Globe.usertoken) {
			params.put(NetRestClient.param_usertoken, Globe.usertoken);
		}
		NetRestClient.post4(mContext,
				buildUrl(currentPage,
						NetRestClient.interface_circleposts_detailscomment), params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					@Override
					public void onFinish() {
						// onFinish runs after success or failure, so the pull-to-refresh spinner
						// is always stopped.
						mListView.onRefreshComplete();
						super.onFinish();
					}

					public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
				System.out.println(response.toString());
						try {
							JSONArray array = response.getJSONArray("data");
							// An empty page leaves the list as it is, so pulling up past the last
							// page changes nothing on screen.
							if (array.length() == 0) {
								return;
							}
							// Page 1 replaces the list contents; later pages are appended to them.
							if (currentPage == 1) {
								mComments.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								CommentModle modle = new CommentModle();
								modle.setComment_content(json
										.getString("comment_content"));
								modle.setComment_id(json.getInt("comment_id"));
								modle.setComment_type(json
										.getInt("comment_type"));
								String reply =  json.getString("to_user_name");
								// Both the reply-target name and the author name get the same
								// 11-character masking as the post author in initViews.
								if(11 == reply.length()){
									reply = reply.substring(0,3)+"****"+reply.substring(7,reply.length());
								}
								modle.setReply2name(reply);
								String forumName = json.getString("family_name");
								if(11== forumName.length()){
									forumName = forumName.substring(0,3)+"****"+forumName.substring(7,forumName.length());
								}
								modle.setReplyname(forumName);
								modle.setThumb_id(json
										.getInt("comment_zan_id"));
								modle.setTime(json.getLong("created_at"));
								modle.setReply2familyid(json
										.getInt("family_id"));
								modle.setReply2userid(json.getInt("user_id"));
								modle.setIcon(json
										.getString("family_headimgurl"));
								modle.setComment_thumb(json
										.getInt("zan_total"));
								modle.setThumb_id(json
										.getInt("comment_zan_id"));
								mComments.add(modle);
							}
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});

	}

	@Override
	public void onClick(View v) {
		// Every click except the popup back button goes through this check, including the send
		// button, so logged-out users are sent to login instead.
		if (v.getId() == R.id.banner_backbtn) {
			imagePopup.dismiss();
			return;
		}
		if (!CommonUtil.isCheckLogin(mContext)) {
			startActivity(new Intent(mContext, LoginActivity3.class));
			return;
		}
		switch (v.getId()) {
		case R.id.action_dz:
			// Clicking a CheckBox toggles it, so when the post is already liked the box is set
			// back to checked instead of sending another request.
			if (thumb_id == 0) {
				thumb();

			} else {
				showToast("已经点过赞了");
				isThumb.setChecked(true);
			}
			break;
		case R.id.action_dz2:
			if (thumb_id == 0) {
				thumb();

			} else {
				showToast("已经点过赞了");
				isThumb2.setChecked(true);
			}
			break;
		case R.id.action_collect:
		case R.id.action_collect2:
			// One handler serves both favorite boxes: a zero collect_id adds the favorite, any
			// other value removes it.
			if (collect_id == 0) {
				collectPage();
			} else {
				delPage();
			}
			break;
		case R.id.banner_backbtn:
			imagePopup.dismiss();
			break;
		case R.id.action_comment:
		case R.id.action_comment2:
			// The comment buttons open the box for a new top-level comment, so isReply is cleared
			// and no comment row is targeted.
			isReply = false;
			setReplyEditFocusable();
			inputManager.showSoftInput(articleEdit, 2);
			articleReplyBox.setVisibility(View.VISIBLE);
			break;
		case R.id.articleBut:
			postCommonet();
			break;
		default:
			break;
		}
	}

	/**
	 * Likes the post; on success both like boxes are disabled and the count is raised locally, and
	 * the server message is shown whether or not it succeeded.
	 */
	private void thumb() {
		RequestParams params = new RequestParams();
		params.put("posts_id", getIntent().getAction());
		NetRestClient.post(mContext,
				NetRestClient.interface_circleposts_thumb, params,
				new MyHttpResponseHendlerDialog(mContext, dialog) {
					public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					System.out.println(response.toString());
					if (CommonUtil.isSuccess(mContext, response)) {
						// Any non-zero value marks the post as liked for onClick; -1 stands in
						// until the post is reloaded.
						thumb_id = -1;
						thumb_total++;
						isThumb.setEnabled(false);
						isThumb2.setEnabled(false);
						isThumb.setText(thumb_total+"");
						isThumb2.setText(thumb_total+"");
					}
					try {
						showToast(response.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			};
		});
	}

	/**
	 * 设置回复编辑框和发送按钮
	 */
	private void setEditView() {
		articleEdit = (EditText) findViewById(R.id.articleEdit);
		articleReplyBox = (RelativeLayout) findViewById(R.id.articleReplyBox);
		inputManager = (InputMethodManager) articleEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		send_commonet = (Button) findViewById(R.id.articleBut);
		send_commonet.setOnClickListener(this);
	}

	/**
	 * 设置回复编辑框可以获得焦点
	 */
	private void setReplyEditFocusable() {
		articleEdit.setFocusable(true);
		articleEdit.setFocusableInTouchMode(true);
		articleEdit.requestFocus();
	}

	/* 当前点击位置 */
	private int currentPosition;

	/**
	 * Fixed estimates in pixels used only by setYOffset; screenHeight is overwritten in onCreate.
	 */
	private int keyboardHeight = 550;
	private int screenHeight = 1280;
	private int statusBarHeight = 50;
	private int listViewVisibleHeight;

	/**
	 * 计算listview要滑动的距离
	 */
	private int setYOffset() {
		// Height left for the list above the keyboard and reply box, e.g. 1280 - 550 - 100 (box) -
		// 50 = 580.
		listViewVisibleHeight = screenHeight - keyboardHeight
				- articleReplyBox.getHeight() - statusBarHeight;
		// Side effect: converts the comment index into a list row index by adding the header
		// count, so this must run once per reply and before currentPosition is incremented.
		currentPosition = currentPosition+ listView.getHeaderViewsCount();
		Log.i("info", "yOffset  " + listViewVisibleHeight + ",screenHeight:"
				+ screenHeight + ",keyboardHeight:" + keyboardHeight
				+ ",currentPosition:" + currentPosition + ",statusBarHeight:"
				+ statusBarHeight);
		return listViewVisibleHeight;
	}

	/**
	 * Returns true at the first character outside the ranges isEmojiCharacter accepts. A Java char
	 * is at most 0xFFFF, so its last range never matches; the surrogate halves that encode
	 * characters above 0xFFFF, control characters other than tab, newline and carriage return, and
	 * 0xFFFE and 0xFFFF all make this return true.
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}
	/**
	 * True for characters inside the listed ranges, which containsEmoji treats as allowed.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
				(codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	private long lastKeyboardShowTime = 0;
	private boolean listenerStatus = false;
	private CommentModle commentModle;

	/**
	 * 处理点击回复某条评论
	 */
	private Handler replyHandler = new Handler() {
		// Runs for a tapped comment row: it stores the comment index, shows the box with an
		// "@name" hint and asks for the keyboard 500 ms later through showKeyboardHandler.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			currentPosition = bundle.getInt("position");
			articleReplyBox.setVisibility(View.VISIBLE);
			articleEdit.setHint("");
			articleEdit.setHint("@" + mComments.get(currentPosition).getReplyname());
			setReplyEditFocusable();
			showKeyboardHandler.sendEmptyMessageDelayed(0, 500);
		}
	};
	/**
	 * Any touch on the list hides the keyboard and reply box; returning false lets the list still
	 * scroll and receive row clicks, so a tap on a row closes the box and the row click reopens
	 * it.
	 */
	View.OnTouchListener listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			inputManager.hideSoftInputFromWindow(articleEdit.getWindowToken(),
					0);
			articleReplyBox.setVisibility(View.GONE);
			return false;
		}
	};
	/**
	 * Shows the keyboard and scrolls so the replied-to comment stays in view above the reply box.
	 * After setYOffset and the increment, currentPosition is index + headers + 1, and it is
	 * compared with count + headers.
	 */
	private Handler showKeyboardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setReplyEditFocusable();
			inputManager.showSoftInput(articleEdit, 2);
			lastKeyboardShowTime = System.currentTimeMillis();
			int yOffset = setYOffset();
			currentPosition++;
			articleReplyBox.setVisibility(View.VISIBLE);
			// With 10 comments and 3 headers, index 9 gives 13 = 10 + 3, the last comment, which
			// takes this branch; index 8 gives 12 and takes the next one; any earlier index uses
			// setSelectionFromTop.
			if (mAdapter.getCount() + listView.getHeaderViewsCount() == currentPosition) {
				listView.setSelection(listView.getBottom());
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			} else if (mAdapter.getCount() + listView.getHeaderViewsCount() - 1 == currentPosition) {
				commentModle = mComments.get(mComments.size() - 1);
				listView.setSelection(listView.getBottom() -1 );
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				listenerStatus = true;
			} else {
				listenerStatus = false;
				commentModle = null;
				// Places row currentPosition yOffset pixels below the top of the list, which with
				// the numbers above is 580 px, the top edge of the reply box.
				listView.setSelectionFromTop(currentPosition, yOffset);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			}
		}
	};
}
