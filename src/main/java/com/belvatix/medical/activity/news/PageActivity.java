/*
 * Shows one forum post with its comments. A detail request fills the author, badges and coin tag,
 * and loads the post HTML into a WebView that sits in the list header; a paged comment request
 * fills the list below it. Injected script plus the "imagelistner" bridge turn taps on post images
 * into a full-screen gallery. Taps on comment rows reach aHandler, which records the reply target;
 * tHandler then forces the keyboard and scrolls that row above the reply box. Every request reads
 * the post id from the launching Intent's action string, and thumb_id, collect_id and FLOW_STATUS
 * decide what the next tap on each action does.
 */
package com.belvatix.medical.activity.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.etiennelawlor.imagegallery.library.activities.FullScreenImageGalleryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.CommentDetailsActivity;
import com.belvatix.medical.activity.CopyOfBaseActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.adapter.CommentAdapter2;
import com.belvatix.medical.emoji.CircleIndicator;
import com.belvatix.medical.emoji.EmoJiContainerAdapter;
import com.belvatix.medical.emoji.EmoJiHelper;
import com.belvatix.medical.emoji.EmotionInputDetector;
import com.belvatix.medical.emoji.KeyBoardUtils;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CommentModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.NewsModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.KeyboardChangeListener;
import com.belvatix.medical.widget.CircleImageView;
import com.belvatix.medical.widget.CustomWebView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for every action button and the keyboard listener, so
 * KeyboardChangeListener can call onKeyboardChange each time the soft keyboard appears or goes.
 */
public class PageActivity extends CopyOfBaseActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {
    /**
     * Starts at 1280, is replaced in onCreate by the window height and again in onResume by the
     * decor view height; setYOffset reads it to work out where a tapped comment should land.
     */
    private int screenHeight = 1280;
    private boolean listenerStatus;
    private CommentModle commentModle;
    private CheckBox isThumb, isCollect, isShare;
    private CustomWebView webView;
    private PullToRefreshListView mListView;
    private ArrayList<CommentModle> mComments;
    private CommentAdapter2 mAdapter;
    private ListView listView;
    private View headView;
    private TextView title, _name, time, _read, _pinglun, _thumb, _usertyep, _userlevel, _coins,
            status_text;
    private RelativeLayout bottomLayout;
    private LinearLayout conins_layout;
    private EditText bottom_editetxt;
    private CircleImageView _icon;
    private ImageView _coinsImg;
    private ImageView _essence;
    private EditText articleEdit;
    private Button send_commonet;
    private LinearLayout articleReplyBox;

    private InputMethodManager inputManager;
    /**
     * One builder that initDEL reuses; each call sets its message and buttons again before
     * showing.
     */
    AlertDialog.Builder dia;
    /**
     * Charset passed to loadDataWithBaseURL when the post HTML is loaded.
     */
    static final String encoding = "utf-8";
    static final String mimeType = "text/html";
    /**
     * Static, so its value is shared by all instances and outlives this activity. A true value
     * makes the next onResume skip its keyboard toggle, consuming the flag; onPause and every path
     * that starts another activity set it back to true.
     */
    public static boolean isFirstToggle=true;
    /**
     * One-based comment page. Pull-down resets it to 1, pull-up adds 1, and a successful post or
     * delete resets it to 1; setdata clears the list only on page 1.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The image loader, options, dialog builder and keyboard listener are set up before
        // initView, and initView runs before setdata and getData, because the response callbacks
        // write into views and mAdapter that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        setBackListener();
        setHeadTitle("帖子详情");
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptionsNotRound(options);
        screenHeight = CommonUtil.getWindowsHight(mContext);
        dia = new AlertDialog.Builder(mContext);
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        // Registers this activity, so onKeyboardChange switches between the bottom bar and the
        // reply box.
        mKeyboardChangeListener.setKeyBoardListener(this);

        initView();
        setdata();
        // getData also installs a second WebViewClient that takes the place of the one set up in
        // initView.
        getData();

    }
        @Override
        protected   void onPause() {
        super.onPause();
        // Makes the onResume that follows this pause return before toggling the keyboard.
        isFirstToggle =true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Uses the decor view height from now on; setYOffset subtracts keyboard, reply box and
        // status bar heights from this value.
        screenHeight =getWindow().getDecorView().getHeight() ;
        // While the flag is true it is cleared and the toggle is skipped; only a resume that finds
        // it false flips the soft keyboard through KeyBoardUtils.toggleInput.
        if(isFirstToggle){
            isFirstToggle=false;
            return;
        }
        KeyBoardUtils.toggleInput(mContext);
    }
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        //收起小表情
        if (!isShow && !mSmileView.isChecked()) {
            bottomLayout.setVisibility(View.VISIBLE);
            articleReplyBox.setVisibility(View.GONE);
        } else {
            articleReplyBox.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 清除特定字符
     *
     * @param str 原字符串
     * @param ch  要清除的字符
     * @return 清除后的字符串
     */
    public String deleteCharString8(String str, char ch) {
        // Copies each character except ch into a new buffer. For example, "\"a\",\"b\"" with '"'
        // gives a,b. An empty string gives an empty string, and a null str throws
        // NullPointerException.
        StringBuffer mbuf = new StringBuffer("");
        for (int j = 0; j < str.length(); j++) {
            if (str.charAt(j) != ch) {
                mbuf.append(str.charAt(j));
            }
        }
        return mbuf.toString();
    }

    /**
     * An instance is registered under the name "imagelistner", and its annotated method is the
     * only one page script can call. The stored context is not read; openImage uses the outer
     * mContext.
     */
    public class JavascriptInterface {

        private Context context;


        public JavascriptInterface(Context context) {

            this.context = context;

        }

        @android.webkit.JavascriptInterface
        public void openImage(String img, int position, String imgs) {
            String imgUrls = imgs.substring(1, imgs.length() - 1);
            String[] imgUrl = deleteCharString8(imgUrls, '"').split(",");
            ArrayList<String> lists = new ArrayList<String>();
            int ProgressBackPosition = 0;
            for (int i = 0; i < imgUrl.length; i++) {
                lists.add(imgUrl[i]);
                if (imgUrl[i].equals(img)) {
                    ProgressBackPosition = i;
                }
            }
            // Set before leaving so that coming back from the gallery does not toggle the
            // keyboard.
            isFirstToggle = true;
            Intent intent = new Intent(mContext, FullScreenImageGalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("KEY_IMAGES", lists);
            bundle.putInt("KEY_POSITION", ProgressBackPosition);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void initView() {

        // The header holds the WebView and title, so those two are found through headView; it is
        // added before setAdapter because older ListView versions only accept header views added
        // before an adapter is set.
        headView = this.getLayoutInflater().inflate(R.layout.head_page, null);
        status_text = (TextView) findViewById(R.id.flow_status);
        mComments = new ArrayList<>();
        // The adapter gets aHandler so rows can send it messages: what 0 with "position", "inside"
        // and "index" to start a reply, and what 1 with "commentId" to mark a comment for
        // deletion.
        mAdapter = new CommentAdapter2(mComments, mContext, aHandler);
        mListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        listView = mListView.getRefreshableView();
        listView.addHeaderView(headView);
        listView.setAdapter(mAdapter);
        // BOTH enables both gestures: pull-down reloads page 1 and pull-up fetches the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(onRefreshListener);
        bottom_editetxt = (EditText) findViewById(R.id.bottom_editetxt);
        isThumb = (CheckBox) findViewById(R.id.action_dz);
        isCollect = (CheckBox) findViewById(R.id.action_collect);
        isShare = (CheckBox) findViewById(R.id.action_share);
        isThumb.setOnClickListener(this);
        isCollect.setOnClickListener(this);
        isShare.setOnClickListener(this);
        webView = (CustomWebView) headView.findViewById(R.id.page_webview);
        title = (TextView) headView.findViewById(R.id.page_title);
        _name = (TextView) findViewById(R.id.page_name);
        time = (TextView) findViewById(R.id.page_time);
        _read = (TextView) findViewById(R.id.page_read);
        _pinglun = (TextView) findViewById(R.id.page_pinglun);
        _icon = (CircleImageView) findViewById(R.id.page_icon);
        _thumb = (TextView) findViewById(R.id.page_thumb);
        _usertyep = (TextView) findViewById(R.id.page_usertype);
        _userlevel = (TextView) findViewById(R.id.page_userlevel);
        _coins = (TextView) findViewById(R.id.page_coins);
        _coinsImg = (ImageView) findViewById(R.id.page_coins_img);
        _essence = (ImageView) findViewById(R.id.page_essence);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout_set);
        conins_layout = (LinearLayout) findViewById(R.id.page_coins_layout);
        articleEdit = (EditText) findViewById(R.id.articleEdit);
        articleReplyBox = (LinearLayout) findViewById(R.id.articleReplyBox);
        inputManager = (InputMethodManager) articleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mEmoJiContainer = (RelativeLayout) findViewById(R.id.ll_face_container);
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        mCircleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
        mSmileView = (CheckBox) findViewById(R.id.cb_smile);
        send_commonet = (Button) findViewById(R.id.articleBut);
        send_commonet.setOnClickListener(this);
        ListView contentListView = (ListView) findViewById(R.id.listView_Content);
        // Ties the content list, reply field, emoji container and smile button together, so the
        // emoji panel and the keyboard take turns below the reply field.
        mDetector = EmotionInputDetector.with(PageActivity.this)
                .bindToContent(contentListView)
                .bindToEditText(articleEdit)
                .setEmotionView(mEmoJiContainer)
                .bindToEmotionButton(mSmileView);

        EmoJiHelper mFaceHelper = new EmoJiHelper(1, mContext, articleEdit);
        // This local mAdapter hides the comment adapter field only inside initView; it supplies
        // the emoji pages to the pager.
        EmoJiContainerAdapter mAdapter = new EmoJiContainerAdapter(mFaceHelper.getPagers());
        pager.setAdapter(mAdapter);
        mCircleIndicator.setViewPager(pager);


        webView.getSettings().setUseWideViewPort(false);
        // Script must be enabled because addImageClickListner injects JavaScript and the bridge is
        // called from the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The name given here must match n.imagelistner in the script that addImageClickListner
        // injects.
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        // getData, called right after initView in onCreate, replaces this client before any post
        // content is loaded.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                addImageClickListner();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // From API 26 up, returning false lets the WebView load the link itself; below
                // that, the link is loaded explicitly and true is returned.
                if (Build.VERSION.SDK_INT >= 26) {
                    return false;
                } else {
                    view.loadUrl(url);//网页内容显示到webview上
                    return true;
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // Positions 0 and 1 are header rows; position 2 maps to comment index 0.
                if (position < 2) {
                    return;
                }
                // Marks the next post as a reply, so postCommonet sends type 2 with the target's
                // ids.
                isReply = true;
                Bundle bundle = new Bundle();
                bundle.putInt("position", position - 2);
                // An obtained Message has what 0, so aHandler takes its reply branch. No "inside"
                // key is set, so getBoolean returns false and the reply targets the top-level
                // comment.
                Message message = Message.obtain();
                message.setData(bundle);
                aHandler.sendMessage(message);

            }
        });
        listView.setOnItemLongClickListener((new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                if (position < 2) {
                    return false;
                }
                // Only the comment's own author, where the user's uid equals replyuserid, gets the
                // delete dialog; it appears after an 800 ms delay.
                if (Globe.userModle.getUid() == mComments.get(position - 2).getReplyuserid()) {

                    // Kept in a field because the delayed initDEL and its dialog button read it
                    // later.
                    delCommentId = mComments.get(position - 2).getComment_id();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initDEL();
                        }
                    }, 800);


                }
                // Returns false in every case, so the long press is never reported as consumed.
                return false;
            }
        }));
        bottom_editetxt.setOnClickListener(this);
        status_text.setOnClickListener(this);
        _icon.setOnClickListener(this);

    }

    // injection javascript
    private void addImageClickListner() {

        // For each img on the page, the script pushes its src into array t and sets an onclick
        // that calls imagelistner.openImage with that src, i and t as JSON. It also defines
        // window.getImages to alert the list. Because i is a var, every handler sees its final
        // value, which openImage ignores.
        webView.loadUrl("javascript:!function(n){for(var e=document.getElementsByTagName(\"img\"),t=[],i=0;i<e.length;i++)t.push(e[i].src),e[i].onclick=function(){n.imagelistner.openImage(this.src,i,JSON.stringify(t))};n.getImages=function(){alert(JSON.stringify(t))}}(window);");

    }

    private void setdata() {
        // Requests one page of comments for the post whose id is the Intent action. The token is
        // added only when Globe.usertoken is set, and buildUrl puts currentPage into the URL.
        RequestParams params = new RequestParams();
        params.put("posts_id", getIntent().getAction());
        if (Globe.usertoken != null) {
            params.put(NetRestClient.param_usertoken, Globe.usertoken);
        }
        String urlSubUrl = NetRestClient.interface_circleposts_detailscomment_new;
        String detailurl = buildUrl(currentPage, urlSubUrl);
        NetRestClient.post4(mContext, detailurl, params, new MyHttpResponseHendlerDialog(mContext, dialog) {

            @Override
            public void onFinish() {
                // onFinish stops the pull-to-refresh spinner after the request has ended.
                mListView.onRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                Log.e("TAG", arg2.toString());

                try {
                    JSONArray jsonArray = arg2.getJSONObject("data").getJSONArray("comments");
                    // Page 1 replaces the list and later pages append to it.
                    if (currentPage == 1) {
                        mComments.clear();
                    }
                    // An empty page still notifies the adapter, so clearing page 1 shows up;
                    // currentPage keeps its new value.
                    if (jsonArray.length() == 0) {
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                    //遍历第一层评论
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonModle = jsonArray.getJSONObject(i);

                        CommentModle cm = new CommentModle();
                        cm.setComment_content(jsonModle.getString("comment_content"));// 第一层评论内容
                        cm.setComment_id(jsonModle.getInt("comment_id"));// 第一层评论id
                        cm.setComment_type(jsonModle.getInt("comment_type"));
                        cm.setLouzhu(jsonModle.getInt("is_louzhu"));
                        cm.setLevel(jsonModle.getString("user_level_name"));
                        String reply2name = jsonModle.getString("to_user_name");
                        // Only names of exactly 11 characters are masked: the first 3 and last 4
                        // are kept, so "abcdefghijk" becomes "abc****hijk".
                        if (11 == reply2name.length()) {
                            reply2name = reply2name.substring(0, 3) + "****" + reply2name.substring(7, reply2name.length());
                        }
                        cm.setReply2name(reply2name);// 第一层评论被评论人名称
                        String replyname = jsonModle.getString("family_name");
                        if (11 == replyname.length()) {
                            replyname = replyname.substring(0, 3) + "****" + replyname.substring(7, replyname.length());
                        }
                        cm.setReplyname(replyname);// 第一层评论评论人名称
                        cm.setThumb_id(jsonModle.getInt("comment_zan_id"));
                        cm.setTime(jsonModle.getLong("created_at"));// 第一层评论时间
                        cm.setReply2familyid(jsonModle.getInt("to_family_id"));// 第一层被评论人家人id
                        cm.setReply2userid(jsonModle.getInt("to_user_id"));// 第一层被评论人用户id
                        cm.setReplyfamilyid(jsonModle.getInt("family_id"));// 第一层评论人家人id
                        cm.setReplyuserid(jsonModle.getInt("user_id"));// 第一层评论人用户id
                        cm.setIcon(jsonModle.getString("family_headimgurl"));// 评论人头像
                        cm.setComment_thumb(jsonModle.getInt("zan_total"));
                        cm.setThumb_id(jsonModle.getInt("comment_zan_id"));//点赞id
                        cm.setIsDelete(jsonModle.getInt("is_delete"));
                        cm.setCoin(jsonModle.getInt("comment_points"));

                        // Child comments are parsed with fewer fields than their parent. A missing
                        // key anywhere throws JSONException, caught below; that skips
                        // notifyDataSetChanged, and comments added before the error stay in
                        // mComments.
                        ArrayList<CommentModle> zi = new ArrayList<>();
                        JSONArray jsonArrayZiCommentModle = jsonModle.getJSONArray("zicomments");
                        //遍历子评论
                        for (int j = 0; j < jsonArrayZiCommentModle.length(); j++) {
                            CommentModle ziCommentModle = new CommentModle();
                            JSONObject jsonObject = jsonArrayZiCommentModle.getJSONObject(j);
                            ziCommentModle.setComment_content(jsonObject.getString("comment_content"));//当前评论内容
                            String reply2nameinner = jsonObject.getString("to_user_name");
                            if (11 == reply2nameinner.length()) {
                                reply2nameinner = reply2nameinner.substring(0, 3) + "****" + reply2nameinner.substring(7, reply2nameinner.length());
                            }
                            ziCommentModle.setReply2name(reply2nameinner);// 当前评论被评论人名称
                            String replynameinner = jsonObject.getString("family_name");
                            if (11 == replynameinner.length()) {
                                replynameinner = replynameinner.substring(0, 3) + "****" + replynameinner.substring(7, replynameinner.length());
                            }
                            ziCommentModle.setReplyname(replynameinner);// 当前评论评论人名称
                            ziCommentModle.setReply2familyid(jsonObject.getInt("to_family_id"));// 当前评论被评论人家人id
                            ziCommentModle.setReply2userid(jsonObject.getInt("to_user_id"));// 当前评论被评论人用户id
                            ziCommentModle.setReplyfamilyid(jsonObject.getInt("family_id"));// 当前评论人家人id
                            ziCommentModle.setReplyuserid(jsonObject.getInt("user_id"));// 当前评论用户id
                            ziCommentModle.setIsDelete(jsonObject.getInt("is_delete"));
                            ziCommentModle.setComment_id(jsonObject.getInt("comment_id"));
                            zi.add(ziCommentModle);
                        }

                        cm.setList(zi);
                        mComments.add(cm);
                    }
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A field initializer, so it already exists when initView registers it.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            currentPage = 1;
            setdata();
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            currentPage += 1;
            setdata();
        }

    };

    /**
     * Called before showSoftInput, because the keyboard attaches to the focused view; focusable in
     * touch mode lets requestFocus succeed during touch interaction.
     */
    private void setReplyEditFocusable() {

        articleEdit.setFocusable(true);
        articleEdit.setFocusableInTouchMode(true);
        articleEdit.requestFocus();

    }

    private void getData() {
        // modle is a fresh object before the request, so share and other readers find it non-null
        // even before the response fills it.
        modle = new NewsModle();
        RequestParams params = new RequestParams();
        params.put("posts_id", getIntent().getAction());
        if (Globe.usertoken != null) {
            params.put(NetRestClient.param_usertoken, Globe.usertoken);
        }
        NetRestClient.post4(mContext, NetRestClient.interface_circleposts_details_new, params, new MyHttpResponseHendlerDialog(PageActivity.this, dialog) {

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                Log.e("TAG", arg2.toString());
                super.onSuccess(arg0, arg1, arg2);
                try {
                    JSONObject jsonObjectPosts = arg2.getJSONObject("data").getJSONObject("posts");
                    // gz_status 0 means the author is not followed; any other value shows the
                    // unfollow label.
                    FLOW_STATUS = arg2.getJSONObject("data").getInt("gz_status");
                    status_text.setText(FLOW_STATUS == 0 ? "+关注" : "取消关注");

                    modle.setContent(jsonObjectPosts.getString("posts_content"));
                    modle.setTitle(jsonObjectPosts.getString("posts_title"));
                    modle.setCreatedtime(jsonObjectPosts.getLong("created_at"));
                    modle.setNews_id(jsonObjectPosts.getInt("posts_id"));
                    modle.setRemark(jsonObjectPosts.getString("posts_remark"));
                    user_id = jsonObjectPosts.getInt("user_id");// 自己的帖子不显示关注标签
                    // Hides the follow button on the user's own posts.
                    if (user_id == Globe.userid) {
                        status_text.setVisibility(View.GONE);
                    }
                    String favorite_id = jsonObjectPosts.getString("favorite_id");

                    // An empty favorite_id is stored as "0".
                    if ("".equals(favorite_id)) favorite_id = "0";
                    modle.setFavorite_id(favorite_id);
                    String user_level_name = jsonObjectPosts.getString("user_level_name");
                    _userlevel.setText(user_level_name);

                    int coins = jsonObjectPosts.getInt("posts_points");
                    intiCoins(coins);

                    // Wraps the post body in a page that links the asset stylesheet, with a white
                    // background and a content div.
                    String html = "<html><head>  <link rel='stylesheet' type='text/css' href='file:///android_asset/img.css'/></head><body bgcolor='#ffffff'><div class='content'>" + modle.getContent() + "</div></body></html>";
                    title.setText(modle.getTitle());
                    if (CommonUtil.isEmpty(modle.getTitle())) {
                        title.setVisibility(View.GONE);
                    }
                    time.setText(CommonUtil.formatDuring(modle.getCreatedtime(), "yyyy-MM-dd HH:mm"));
                    String _namestr = jsonObjectPosts.getString("family_name");
                    // Here the author name is masked only when it is all digits and exactly 11
                    // characters long.
                    if (_namestr.matches("[0-9]+")) {
                        if (11 == _namestr.length()) {
                            _namestr = _namestr.substring(0, 3) + "****" + _namestr.substring(7, _namestr.length());
                        }
                    }
                    String _thumbStr = jsonObjectPosts.getString("zan_total");
                    String _pinlunStr = jsonObjectPosts.getString("comment_total");
                    jsonObjectPosts.getString("posts_see");
                    thumb_id = jsonObjectPosts.getInt("posts_zan_id");//判断是否点过赞，为0是没有点赞
                    // optInt turns a numeric string such as "12" into 12 and falls back to 0 for
                    // an empty or non-numeric value, so an empty favorite_id counts as not
                    // collected.
                    collect_id = jsonObjectPosts.optInt("favorite_id", 0);//判断是否收藏，为0是没有收藏
                    isThumb.setChecked(thumb_id != 0);
                    isCollect.setChecked(collect_id != 0);
                    _pinglun.setText("评论" + _pinlunStr);
                    _thumb.setText("点赞" + _thumbStr);
                    _name.setText(_namestr);
                    // The avatar URL is the response path prefixed with NetRestClient.IMAGE_URL.
                    mImageLoader.displayImage(NetRestClient.IMAGE_URL + jsonObjectPosts.getString("family_headimgurl"), _icon, options);

                    // A null base URL loads the page from about:blank; the bridge and click script
                    // attach in onPageFinished.
                    webView.loadDataWithBaseURL(null, html, "text/html", encoding, null);
                    int user_type = jsonObjectPosts.getInt("user_sign");
                    initUserType(user_type);
                    // posts_jinghua 0 hides the essence badge, and any other value shows it.
                    if (jsonObjectPosts.getInt("posts_jinghua") == 0) {
                        _essence.setVisibility(View.GONE);
                    } else {
                        _essence.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs immediately in onCreate rather than inside the response callback, so this client
        // handles the post page. Any link, on any SDK level, opens StoreActivity with the URL as
        // its action, and true keeps the WebView where it is.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                addImageClickListner();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//会在覆写该方法中去获取点击的URL
                Log.e("TAG", url);
                // Set so that coming back from StoreActivity skips the keyboard toggle.
                isFirstToggle =true;
                Intent intent = new Intent(mContext, StoreActivity.class);
                // 只有本站的链接带上登录令牌
                intent.setAction(NetRestClient.isOwnSite(url) ? url + "?token=" + Globe.usertoken : url);
                startActivity(intent);


                return true;//返回true表示由应用自行处理该链接，不在当前WebView中打开
            }
        });
    }


    //设置医生标签
    private void initUserType(int user_type) {
        // 0 makes the label invisible but keeps its space; 1 and 2 set text and badge background.
        // Other values leave the label as the layout defined it.
        switch (user_type) {
            case 0:
                _usertyep.setVisibility(View.INVISIBLE);
                break;
            case 1:
                _usertyep.setVisibility(View.VISIBLE);
                _usertyep.setText("达人");
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.page_type_star);
                _usertyep.setBackgroundDrawable(drawable);
                break;
            case 2:
                _usertyep.setVisibility(View.VISIBLE);
                _usertyep.setText("医生");
                Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.page_type_doctor);
                _usertyep.setBackgroundDrawable(drawable1);
                break;
        }

    }

    //设置积分标签
    private void intiCoins(int coins) {
        // The text is set before branching. Negative values get the penalty icon with the default
        // text colour, positive values get green text with the reward icon, and only 0 hides the
        // whole coin layout.
        _coins.setText(coins + "尿币");
        if (coins < 0) {
            //设置是否显示
            _coins.setVisibility(View.VISIBLE);
            Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.circle_punish);
            //把imageview的背景设置为声明的Drawable
            _coinsImg.setBackgroundDrawable(drawable1);

        } else if (coins > 0) {
            //设置是否显示
            _coins.setVisibility(View.VISIBLE);
            _coins.setTextColor(mContext.getResources().getColor(R.color.green_500));
            Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.circle_rewards);
            //把imageview的背景设置为声明的Drawable
            _coinsImg.setBackgroundDrawable(drawable1);

        } else {//为0时

            conins_layout.setVisibility(View.GONE);


        }
    }

    /**
     * True after a tap on a comment row, false after a tap on the bottom field; postCommonet reads
     * it to choose type 2 or type 1.
     */
    boolean isReply = false;

    /**
     * 调用web方法
     */
    private void getSelectedData() {

        // Runs a script that reads the page selection and passes it to JSInterface.getText, using
        // evaluateJavascript from KitKat up and a javascript: URL below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + "(function getSelectedText() {var txt;if (window.getSelection) {txt = window.getSelection().toString();} else if (window.document.getSelection) {txt = window.document.getSelection().toString();} else if (window.document.selection) {txt = window.document.selection.createRange().text;}JSInterface.getText(txt);})()", null);

        } else {
            webView.loadUrl("javascript:" + "(function getSelectedText() {var txt;if (window.getSelection) {txt = window.getSelection().toString();} else if (window.document.getSelection) {txt = window.document.getSelection().toString();} else if (window.document.selection) {txt = window.document.selection.createRange().text;}JSInterface.getText(txt);})()");

        }
    }

    /**
     * Written by the long-click handler and by aHandler case 1, and read by the dialog's delete
     * button.
     */
    int delCommentId;
    /**
     * 删除本人评论
     */
    private void initDEL() {
        // When CommonUtil.isFastClick reports a rapid repeat, no dialog is shown.
        if (CommonUtil.isFastClick()) {
            return;
        }

        dia.setMessage(" 是否删除该评论")
                .setNeutralButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        delComment(delCommentId);
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        dia.show();
    }


    private void delComment(int id) {
        RequestParams params = new RequestParams();
        params.put("comment_id", id);
        Log.e("TAG", params.toString());
        // The response is not checked with isSuccess; any success callback reloads page 1, so the
        // list reflects the server state.
        NetRestClient.post(mContext, NetRestClient.interface_circlenew_delcomment, params, new MyHttpResponseHendlerDialog(mContext, dialog) {

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                super.onSuccess(arg0, arg1, arg2);
                Log.e("TAG", arg2.toString());
                currentPage = 1;
                setdata();

            }
        });
    }

    private void postCommonet() {

        // Empty text and emoji characters are rejected before the keyboard is hidden or a request
        // is sent.
        if (CommonUtil.isEmpty(articleEdit.getText().toString())) {
            showToast("评论不能为空");
            return;
        }

        if (CommentDetailsActivity.containsEmoji(articleEdit.getText()
                .toString())) {
            showToast("暂不支持文本表情");
            return;
        }

        inputManager.hideSoftInputFromWindow(articleEdit.getWindowToken(),

                0);
        Log.e("tag", articleEdit.getText().toString());
        // Undoes what setYOffset and tHandler added. With a tapped row at list position 5 and 2
        // header views (H): aHandler stores 3, setYOffset makes it 5, tHandler's ++ makes it 6,
        // and 6 - 1 - 2 = 3, the comment index.
        int position = currentPosition - 1
                - listView.getHeaderViewsCount();
        RequestParams params = new RequestParams();
        params.put("posts_id", getIntent().getAction());
        params.put("content", articleEdit.getText().toString());
        params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
        // 2 is a reply to a comment and 1 is a top-level comment on the post.
        params.put("type", true == isReply ? 2 : 1);
        if (isReply) {
            CommentModle modle = mComments.get(position);

            // A child reply addresses that child's author, but comment_id is still the parent's,
            // so the reply is filed under the top-level comment.
            if (insideReply) {
                params.put("to_user_id", modle.getList().get(insideNum).getReplyuserid());
                params.put("to_family_id", modle.getList().get(insideNum).getReplyfamilyid());
                params.put("to_user_name", modle.getList().get(insideNum).getReplyname());
                params.put("comment_id", modle.getComment_id());
            } else {
                params.put("to_user_id", modle.getReplyuserid());
                params.put("to_family_id", modle.getReplyfamilyid());
                params.put("to_user_name", modle.getReplyname());
                params.put("comment_id", modle.getComment_id());
            }
        }
        NetRestClient.post(mContext, NetRestClient.interface_circleposts_addcomment, params,
                new MyHttpResponseHendlerDialog(mContext, dialog) {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          JSONObject arg2) {
                        super.onSuccess(arg0, arg1, arg2);
                        System.out.println(arg2.toString());
                        Log.e("TAG", arg2.toString());
                        // Only a successful response resets the input: emoji off, keyboard hidden,
                        // bottom bar back, field cleared, page 1 reloaded. The server message is
                        // shown as a toast in either case.
                        if (CommonUtil.isSuccess(mContext, arg2)) {
                            mSmileView.setChecked(false);
                            inputManager.hideSoftInputFromWindow(articleEdit.getWindowToken(), 0);
                            bottomLayout.setVisibility(View.VISIBLE);
                            mEmoJiContainer.setVisibility(View.GONE);
                            articleReplyBox.setVisibility(View.GONE);
                            articleEdit.clearFocus();
                            articleEdit.setText("");
                            articleEdit.setHint("");
                            currentPage = 1;
                            setdata();
                        }

                        try {
                            showToast(arg2.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Set by aHandler from the "inside" key; true means the reply targets child insideNum of
     * comment currentPosition.
     */
    private boolean insideReply = false;
    /**
     * Holds a comment index when aHandler sets it; setYOffset and tHandler then turn it into a
     * list position.
     */
    private int currentPosition;
    private int insideNum = 0;

    private Handler aHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            switch (msg.what) {

                /*
                 * 是点击了评论项,获得position
                 * */
                case 0:
                    currentPosition = b.getInt("position");
                    articleReplyBox.setVisibility(View.VISIBLE);
                    articleEdit.setHint("");
                    insideReply = b.getBoolean("inside");
                    setReplyEditFocusable();
                    if (insideReply) {
                        // The row-click path sets isReply before sending; here it is set for child
                        // replies coming from the adapter.
                        isReply = true;
                        insideNum = b.getInt("index");
                        articleEdit.setHint("@" + mComments.get(currentPosition).getList().get(insideNum).getReplyname());

                    } else {
                        articleEdit.setHint("@" + mComments.get(currentPosition).getReplyname());

                    }

                    tHandler.sendEmptyMessageDelayed(0, 500);

                    break;

                //记录要删除的评论id
                case 1:
                    // Only records the id; nothing is deleted until the dialog confirms.
                    delCommentId = b.getInt("commentId");
                    break;

                default:
                    break;
            }
        }

    };
    private Handler tHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The bottom bar is hidden and focus requested again before SHOW_FORCED, so an already
            // focused field still brings up the keyboard.
            bottomLayout.setVisibility(View.GONE);
            /***防止已经获取焦点,点击边框直接隐藏**/
            setReplyEditFocusable();
            inputManager.showSoftInput(articleEdit, InputMethodManager.SHOW_FORCED);
            lastKeyboardShowTime = System.currentTimeMillis();
            // setYOffset adds the header count to currentPosition, and the ++ below adds one more;
            // both must happen exactly once per tap for postCommonet's subtraction to recover the
            // index.
            int yOffset = setYOffset();


            articleReplyBox.setVisibility(View.VISIBLE);


            currentPosition++;


            // When the target is the last row, the list jumps to the end and keeps scrolling as
            // content grows. Otherwise it puts row currentPosition + 1 at yOffset pixels from the
            // top, just above the reply box, and stops auto-scrolling.
            if (mAdapter.getCount() + listView.getHeaderViewsCount() == currentPosition) {
                listView.setSelection(listView.getBottom());
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                listenerStatus = false;
                commentModle = null;
                listView.setSelectionFromTop(currentPosition + 1, yOffset);
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            }


        }

    };
    //列表可见高度 = 屏幕高度 - 键盘高度 - 回复框高度 - 标题栏和状态栏高度

    private int listViewVisibleHeight;

    private int setYOffset() {

        // With screenHeight 1920 and a 120 px reply box: 1920 - 550 - 120 - 50 = 1200.
        // keyboardHeight and statusBarHeight keep their initial 550 and 50 in this class.
        listViewVisibleHeight = (screenHeight - keyboardHeight) - articleReplyBox.getHeight() - statusBarHeight;

        // Turns the stored comment index into a list position by adding the header count.
        currentPosition = currentPosition + listView.getHeaderViewsCount();
        Log.i("info", "yOffset  " + listViewVisibleHeight + ",screenHeight:" + screenHeight + ",keyboardHeight:" + keyboardHeight + ",currentPosition:" + currentPosition + ",statusBarHeight:" + statusBarHeight);
        return listViewVisibleHeight;
    }


    int user_id;

    @Override
    public void onClick(View v) {
        // Every action needs a login, including share and follow; the flag is set first so that
        // returning from LoginActivity3 skips the keyboard toggle.
        if (!CommonUtil.isCheckLogin(mContext)) {
            isFirstToggle = true;
            startActivity(new Intent(mContext, LoginActivity3.class));
            return;
        }
        switch (v.getId()) {
            case R.id.action_dz:
                // A post can be thumbed once. On a repeat tap the box is checked again, because
                // the tap has just unchecked it.
                if (thumb_id == 0) {
                    thumb();
                } else {
                    showToast("已经点过赞了");
                    isThumb.setChecked(true);
                }

                break;
            case R.id.action_collect:
                // collect_id 0 means not collected; any other value is the favourite id that
                // delPage cancels.
                if (collect_id == 0) {
                    collectPage();
                } else {
                    delPage();
                }

                break;
            case R.id.action_share:
                // An empty title falls back to the post remark; the link is Page_Share_Url + post
                // id + "&download=1".
                String sharetitle = title.getText().toString();
                if (CommonUtil.isEmpty(sharetitle)) {
                    sharetitle = modle.getRemark();
                }
                String shareUrl = NetRestClient.Page_Share_Url + getIntent().getAction() + "&" +
                        "download=" + 1;
                CommonUtil.showPageShare(mContext, shareUrl, sharetitle, modle.getRemark());
                break;

            case R.id.articleBut://整体评论
                postCommonet();
                break;
            case R.id.bottom_editetxt:
                // Clears the reply target, so the next send posts a top-level comment;
                // isFirstToggle false lets a later resume toggle the keyboard.
                isReply = false;
                isFirstToggle=false;
                mSmileView.setChecked(false);
                setReplyEditFocusable();
                articleEdit.setHint("说说你的看法（内容不得少于5个字）..");
                inputManager.showSoftInput(articleEdit,
                        InputMethodManager.SHOW_FORCED);
                bottomLayout.setVisibility(View.GONE);
                articleReplyBox.setVisibility(View.VISIBLE);
                break;
            case R.id.flow_status:
                // Unfollowing needs confirmation, while following is sent at once.
                if (FLOW_STATUS == 1) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("取关提醒").setMessage(" 确定要取消关注吗")
                            .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CancelFlow();
                                    dialog.cancel();
                                }
                            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create().show();

                } else {
                    AddFlow();

                }
                break;
            case R.id.page_icon:
                isFirstToggle = true;
                Intent fansPersonIntent = new Intent(mContext, FansPersonActivity.class);
                // The author's user_id, taken from the detail response, is passed as the action
                // string.
                fansPersonIntent.setAction(user_id + "");
                startActivity(fansPersonIntent);
                break;

        }
    }

    /**
     * 1 while the author is followed; CancelFlow and AddFlow update it only after isSuccess.
     */
    private int FLOW_STATUS;

    private void CancelFlow() {
        RequestParams params = new RequestParams();
        params.put("gz_user_id", user_id);
        NetRestClient.post(mContext, NetRestClient.interface_guanzhu_qxguanzhu, params, new MyHttpResponseHendlerDialog(mContext, dialog) {

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                super.onSuccess(arg0, arg1, arg2);
                Log.e("tag", arg2.toString());
                if (CommonUtil.isSuccess(mContext, arg2)) {
                    FLOW_STATUS = 0;
                    showToast("已取消关注");
                    status_text.setText("+关注");


                }
            }
        });
    }

    private void AddFlow() {
        RequestParams params = new RequestParams();
        params.put("gz_user_id", user_id);
        NetRestClient.post(mContext, NetRestClient.interface_guanzhu_gzuser, params, new MyHttpResponseHendlerDialog(mContext, dialog) {

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                super.onSuccess(arg0, arg1, arg2);
                if (CommonUtil.isSuccess(mContext, arg2)) {
                    showToast("关注成功");
                    FLOW_STATUS = 1;
                    status_text.setText("取消关注");


                }
            }
        });
    }

    private void delPage() {
        RequestParams params = new RequestParams();
        // Sends the stored favourite id and resets it to 0 on success, so the next tap collects
        // again.
        params.put("favorite_id", collect_id);
        NetRestClient.post(mContext,
                NetRestClient.interface_favorite_cancelnews, params,
                new MyHttpResponseHendler(mContext) {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          JSONObject arg2) {
                        super.onSuccess(arg0, arg1, arg2);
                        System.out.println(arg2.toString());
                        if (CommonUtil.isSuccess(mContext, arg2)) {
                            collect_id = 0;
                            isCollect.setChecked(false);
                            showToast("已取消收藏");
                        }
                    }
                });

    }

    private void collectPage() {
        RequestParams params = new RequestParams();
        params.put("posts_id", getIntent().getAction());
        // The fid comes from Globe.userModle here, while postCommonet takes it from
        // Globe.defaultPersonModle.
        params.put(NetRestClient.param_fid, Globe.userModle.getFid());
        NetRestClient.post(mContext,
                NetRestClient.interface_favorite_collecttz, params,
                new MyHttpResponseHendler(mContext) {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          JSONObject arg2) {
                        super.onSuccess(arg0, arg1, arg2);
                        if (CommonUtil.isSuccess(mContext, arg2)) {
                            try {
                                // The new favourite id from "data" is stored so the next tap can
                                // cancel it; if parsing fails, collect_id stays 0 although the box
                                // is checked.
                                collect_id = arg2.getInt("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            isCollect.setChecked(true);
                            showToast("收藏成功");
                        }
                    }
                });

    }

    private void thumb() {
        RequestParams params = new RequestParams();
        params.put("posts_id", getIntent().getAction());
        NetRestClient.post(mContext, NetRestClient.interface_circleposts_thumb, params, new MyHttpResponseHendlerDialog(mContext, dialog) {

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                super.onSuccess(arg0, arg1, arg2);
                System.out.println(arg2.toString());
                try {
                    if (CommonUtil.isSuccess(mContext, arg2)) {
                        // -1 is a non-zero marker that makes onClick treat the post as thumbed;
                        // the box is also disabled. The server message is shown whether or not the
                        // call succeeded.
                        thumb_id = -1;
                        isThumb.setEnabled(false);
                        Intent intent = new Intent();
                        int zanCount = arg2.getJSONObject("data").getInt("zan_count");
                        intent.putExtra("total", zanCount);
                        getIntent().getIntExtra("form", 0);
                    }
                    showToast(arg2.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 是否收藏了新闻
    int collect_id = 0;

    // 是否点过赞,0为没有点过
    int thumb_id = 0;

    private EmotionInputDetector mDetector;
    private CircleIndicator mCircleIndicator;

    private RelativeLayout mEmoJiContainer; // 表情View的根容器

    private CheckBox mSmileView;    //点击表情按钮

    private NewsModle modle;
    private KeyboardChangeListener mKeyboardChangeListener;
    private int keyboardHeight = 550;//键盘高度
    private int statusBarHeight = 50;//标题栏+状态栏 高度

    /**
     * While the emoji panel is open, back closes it and restores the bottom bar instead of leaving
     * the activity.
     */
    @Override
    public void onBackPressed() {

        if (mSmileView.isChecked()) {
            mSmileView.setChecked(false);
            bottomLayout.setVisibility(View.VISIBLE);
            articleReplyBox.setVisibility(View.GONE);
        }  else {
            super.onBackPressed();
        }


    }

    private long lastKeyboardShowTime = 0;


}
