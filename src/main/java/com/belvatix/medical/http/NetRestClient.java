/*
 * Holds the app's server addresses and sends requests through one shared AsyncHttpClient.
 * getAbsoluteUrl joins relative API paths to BASE_URL plus the VER segment. post4Doctor instead
 * uses a separate base with no version, and post4Sysytem posts to a full address. The post methods
 * first add shared fields: a mechanism flag and member id that depend on Globe's
 * institutional-user state, a platform marker, and, in post and post4, a timestamp in seconds with
 * a matching sign. Because the client is static, timeout and redirect settings changed by one
 * method carry over to every later request.
 */
package com.belvatix.medical.http;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.utils.SafeUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;

public class NetRestClient {

	// -Dapi.base=http://127.0.0.1:PORT/ points the API calls at the stand-in server (stubs/, README)
	private final static String API_BASE = System.getProperty("api.base");

	/**
	 * getAbsoluteUrl reads this at every call, so reassigning it redirects later API calls. When
	 * the api.base system property is set, its value replaces the default and needs a trailing
	 * slash, because paths are appended directly after it.
	 */
	public static String BASE_URL = API_BASE != null ? API_BASE : "https://api.healthapp.example/";
	public static String DiseaseUrl = "https://m.healthapp.example/yaoqing/app/disease/list";
	public static String Problem_URL = "https://m.healthapp.example/yaoqing/help?from=app";
	public static String Shaer_Problems_URL = "https://m.healthapp.example/yaoqing/help";
	/**
	 * This address ends with an open token parameter, so callers append the token value to the
	 * string.
	 */
	public static String QuestionUrl = "https://m.healthapp.example/yaoqing/questionnaire?token=";

	public static String webAboutUsUrl = "https://web.healthapp.example/about-us";

	public static String webManualUrl = "https://web.healthapp.example/manual";
	// 比色卡
	public static String webColorimetricCardUrl = "https://web.healthapp.example/colorimetric-card";
	// 扫描条码
	public static String webCameraScanUrl = "https://web.healthapp.example/camera-scan";

	public static String webQualityControlUrl = "https://web.healthapp.example/quality-control";
	// 在线客服
	public static String webKefuUrl = "https://web.healthapp.example/question";
	// 关于我们中使用条款
	public static String protocol_URL = "https://web.healthapp.example/about-us/user-protocol?platform=1";
	// 关于我们中隐私协议
	public static String privacy_URL = "https://web.healthapp.example/about-us/privacy-policy?platform=1";

	public static String webCourseUrl = " https://web.healthapp.example/course-14";
	public static String webProductIntroductionUrl = "https://web.healthapp.example/product/project-fourteen";

	// 尿液记录相关链接
	public static String webrecordUrl = "https://web.healthapp.example/urine-record/list";
	public static String webrecordDetailUrl = "https://web.healthapp.example/urine-record/detail";
	public static String webPrintUrl = "https://web.healthapp.example/urine-record/print";
	//我的成员
	public static String webMemberListUrl = "https://web.healthapp.example/member/list";
	//生成二维码
	public static String webUserQrcodeUrl = "https://web.healthapp.example/account/user-code";
	//设置
	public static String webSettingUrl = "https://web.healthapp.example/setting";
	//我的账户
	public static String webMyAccountUrl = "https://web.healthapp.example/account/info";

	public static String interface_DXY_urinedr = "wxnotify/userinfo";

	/**
	 * This is computed once at class load, unlike BASE_URL, so later changes to BASE_URL do not
	 * move post4Doctor requests. When api.base is set, it becomes that base followed by api/.
	 */
	private final static String BaseUrlPro = API_BASE != null ? API_BASE + "api/" : "https://zhuanye.healthapp.example/api/";

	private final static String BaseDoctorUrl = "http://care.doctor.example";
	// 商城地址
	public static String Stroe_URL = "https://m.healthapp.example/shop/site/index";
	// 商城已登录地址
	public static String Stroe_IsLoging_URL = "https://m.healthapp.example/shop/site/quicklogin";
	/**
	 * Like the other addresses here that end in act= or an equals sign, callers append the value
	 * of the last query parameter.
	 */
	public static String Vouchers_URL = "http://wx.healthapp.example/vouchers/mobile.php?act=";

	public static String webLearning = "https://web.healthapp.example/information";

	public static String SHARE_vouchers_URL = "https://wx.healthapp.example/vouchers/index.php?act=";

	public static String SHARE_LEARN_URL = "http://www.healthapp.example/course-14/index.html";

	public static String SHARE_TEACH_URL = "http://www.healthapp.example/course-14/index.html";

	public static String SHARE_IMAGE_URL = "http://image.healthapp.example/icons/";
	public static String IMAGE_URL = "https://image.healthapp.example/icons/";
	public static String IMAGE_URL_HEALTHY = "http://image.healthapp.example/news/";
	/**
	 * This version segment sits between BASE_URL and each relative path. For example, site/login
	 * becomes BASE_URL followed by v4/site/login.
	 */
	public static String VER = "v4/";// 版本
	/**
	 * Every request method in this class uses this one client, so timeout, header and redirect
	 * changes made by one call stay in force for all later calls.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	static {

		// The timeout starts at ten seconds. postJson raises it to thirty seconds on this same
		// client, and nothing here lowers it again.
		client.setTimeout(10 * 1000);

		SSLSocketFactory sf = null;
		try {

			sf = SSLSocketFactory.getSocketFactory();

			// Sets the default factory to Apache's browser-compatible hostname verifier, which
			// lets a wildcard certificate match hosts with more than one extra subdomain level.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.setSSLSocketFactory(sf);
	}

	// api参数

	public static String param_app_user_id = "app_user_id";
	/**
	 * These are parameter names sent to the server. param_app_user_id is also filled in
	 * automatically for institutional users by post, post4 and post4Doctor.
	 */
	public static String param_bar_code_info_id = "bar_code_info_id";
	public static String param_fid = "family_id";
	public static String param_cid = "category_id";
	public static String param_usertoken = "usertoken";

	public static String PER_PAGE = "perpage";
	public static String PAGE = "page";
	public static int PAGESIZE = 10;

	// api接口地址

	/**
	 * 登陆接口
	 */
	public static String interface_login = "site/login";

	/**
	 * Relative paths like this are joined by getAbsoluteUrl when passed to post, post4, get or
	 * postJson. interface_system_fix below is the only full address among the interface constants.
	 */
	public static String interface_loginnew = "site/loginnew";

	/**
	 * 注册接口
	 */
	public static String interface_register = "site/register";

	public static String interface_forgetpwd = "site/forgetpwd";

	/**
	 * 获取家庭成员
	 */
	public static String interface_family_getsfamily = "family/getfamily";
	/**
	 * 发送短信验证码
	 */
	public static String interface_sms_code = "sms/code";

	/**
	 * 上传尿检结果照片
	 */
	public static String interface_result_pic = "result/pic";
	/**
	 * 获取结果记录表
	 */
	public static String interface_result_addres = "result/addres";
	/**
	 * 获取自己的家庭信息
	 */
	public static String interface_family_getself = "family/returnself";
	/**
	 * 检查版本更新
	 */
	public static String interface_update_getversion = "version/getversion";

	/**
	 * 获取微信预支付信息
	 */
	public static String interface_payment_wxpay = "payment/wxpay";

	/**
	 * 保存用户信息
	 */
	public static String interface_site_mobilemessage = "site/mobilemessage";
	/**
	 * 获取广告
	 */
	public static String interface_system_advertisement = "system/advertisement";
	/**
	 * 检查系统故障（完整地址）
	 */
	public static String interface_system_fix = "https://sys.healthapp.example/api/v2/system/checksystem";

	/**
	 * 解除绑定
	 */
	public static String interface_site_bindClear = "site/clearbind";

	/**
	 * 绑定用户检查
	 */
    public static String interface_site_bindCheck = "site/bandcheck";

	/**
	 * 绑定用户
	 */
	public static String interface_site_bindUser = "site/banduser";

	/**
	 * 保存检测结果
	 */
	public static String interface_result_addrecord = "result/addrecord";
	/**
	 * 再次检测
	 */
	public static String interface_result_longtest = "result/longtest";
	/**
	 * 获取关联机构列表
	 */
	public static String interface_family_getmechanismlist = "family/getmechanismlist";

	public static String interface_get_paper_rights = "setting/checkpermission";

	public static String interface_get_productinfo = "setting/productinfo";

	public static String interface_setting_config = "setting/config";
	/**
	 * 获取机构信息
	 */
	public static String interface_family_mechanisminfo = "family/mechanisminfo";

	// 其余接口：路径即名称（第一个 _ 为 /）
	public static String interface_account_details = "account/details";
	public static String interface_account_info = "account/info";
	public static String interface_address_addone = "address/addone";
	public static String interface_address_deleteone = "address/deleteone";
	public static String interface_address_editone = "address/editone";
	public static String interface_address_getlist = "address/getlist";
	public static String interface_address_setdefault = "address/setdefault";
	public static String interface_barcode_codeinfo = "barcode/codeinfo";
	public static String interface_barcode_valid = "barcode/valid";
	public static String interface_cards_inviteshare = "cards/inviteshare";
	public static String interface_circlenew_create = "circlenew/create";
	public static String interface_circlenew_delcomment = "circlenew/delcomment";
	public static String interface_circlenew_friendposts = "circlenew/friendposts";
	public static String interface_circlenew_gzcircles = "circlenew/gzcircles";
	public static String interface_circlenew_index = "circlenew/index";
	public static String interface_circlenew_uploadimg = "circlenew/uploadimg";
	public static String interface_circleposts_addcomment = "circleposts/addcomment";
	public static String interface_circleposts_circle = "circleposts/circle";
	public static String interface_circleposts_circle_new = "circleposts/circle_new";
	public static String interface_circleposts_create = "circleposts/create";
	public static String interface_circleposts_delpage = "circleposts/delpage";
	public static String interface_circleposts_details = "circleposts/details";
	public static String interface_circleposts_details_new = "circleposts/details_new";
	public static String interface_circleposts_detailscomment = "circleposts/detailscomment";
	public static String interface_circleposts_detailscomment_new = "circleposts/detailscomment_new";
	public static String interface_circleposts_list = "circleposts/list";
	public static String interface_circleposts_postimg = "circleposts/postimg";
	public static String interface_circleposts_thumb = "circleposts/thumb";
	public static String interface_coupons_changevou = "coupons/changevou";
	public static String interface_coupons_exchange = "coupons/exchange";
	public static String interface_disease_jkdisease = "disease/jkdisease";
	public static String interface_disease_peodisease = "disease/peodisease";
	public static String interface_disease_scdisease = "disease/scdisease";
	public static String interface_erase_account = "erase/account";
	public static String interface_family_addone = "family/addone";
	public static String interface_family_bind = "family/bind";
	public static String interface_family_delbind = "family/delbind";
	public static String interface_family_delone = "family/delone";
	public static String interface_family_editone = "family/editone";
	public static String interface_family_getone = "family/getone";
	public static String interface_family_index = "family/index";
	public static String interface_family_mybind = "family/mybind";
	public static String interface_family_setdefalut = "family/setdefalut";
	public static String interface_family_usertask = "family/usertask";
	public static String interface_favorite_cancelnews = "favorite/cancelnews";
	public static String interface_favorite_collectnews = "favorite/collectnews";
	public static String interface_favorite_collecttz = "favorite/collecttz";
	public static String interface_favorite_information = "favorite/information";
	public static String interface_favorite_page = "favorite/page";
	public static String interface_feedback = "feedback";
	public static String interface_getbanner = "getbanner";
	public static String interface_getcoupons = "getcoupons";
	public static String interface_getpoint = "getpoint";
	public static String interface_guanzhu_gzdate = "guanzhu/gzdate";
	public static String interface_guanzhu_gzuser = "guanzhu/gzuser";
	public static String interface_guanzhu_myfensi = "guanzhu/myfensi";
	public static String interface_guanzhu_myguanzhu = "guanzhu/myguanzhu";
	public static String interface_guanzhu_qxguanzhu = "guanzhu/qxguanzhu";
	public static String interface_help_details = "help/details";
	public static String interface_help_gethelp = "help/gethelp";
	public static String interface_help_hothelp = "help/hothelp";
	public static String interface_loginvou = "loginvou";
	public static String interface_message_active = "message/active";
	public static String interface_message_all = "message/all";
	public static String interface_message_member = "message/member";
	public static String interface_message_page = "message/page";
	public static String interface_message_system = "message/system";
	public static String interface_news_getdetails = "news/getdetails";
	public static String interface_news_getnews = "news/getnews";
	public static String interface_news_gettype = "news/gettype";
	public static String interface_people_getpeople = "people/getpeople";
	public static String interface_point_add = "point/add";
	public static String interface_point_signin = "point/signin";
	public static String interface_project_get = "project/get";
	public static String interface_report_history = "report/history";
	public static String interface_result_addextends = "result/addextends";
	public static String interface_result_category = "result/category";
	public static String interface_result_delete = "result/delete";
	public static String interface_result_getextends = "result/getextends";
	public static String interface_result_getlist = "result/getlist";
	public static String interface_result_recordlist = "result/recordlist";
	public static String interface_resultforweb_getuserdoctor = "resultforweb/getuserdoctor";
	public static String interface_setting_kefu = "setting/kefu";
	public static String interface_share_shareresult = "share/shareresult";
	public static String interface_signin_buqian = "signin/buqian";
	public static String interface_signin_card = "signin/card";
	public static String interface_signin_giftjoin = "signin/giftjoin";
	public static String interface_signin_index = "signin/index";
	public static String interface_signin_rank = "signin/rank";
	public static String interface_signin_sharenews = "signin/sharenews";
	public static String interface_switch_account = "switch/account";
	public static String interface_testremind_add = "testremind/add";
	public static String interface_testremind_del = "testremind/del";
	public static String interface_testremind_edit = "testremind/edit";
	public static String interface_testremind_list = "testremind/list";
	public static String interface_testremind_toggle = "testremind/toggle";
	public static String interface_voucher_share = "voucher/share";

	// 网页地址
	public static String BannerGoodsUrl = "https://m.healthapp.example/shop/goods/detail?goods_id=";
	public static String BuyNotes_URL = "https://m.healthapp.example/yaoqing/buynotes";
	public static String Card_URL = "https://m.healthapp.example/yaoqing/card";
	public static String Coins_URL = "https://m.healthapp.example/yaoqing/coins";
	public static String DOCTOR_URL = "https://m.healthapp.example/yaoqing/doctor";
	public static String DXY_Url = "https://m.healthapp.example/yaoqing/dxy?token=";
	public static String ERASE_ACCOUNT_URL = "https://web.healthapp.example/account/erase";
	public static String EXCHANGE_URL = "https://wx.healthapp.example/vouchers/exchange?uid=";
	public static String FixUrl = "https://sys.healthapp.example/fix";
	public static String HealthyBaoDian_Url = "https://m.healthapp.example/yaoqing/baodian";
	public static String HealthyGrade_Url = "https://m.healthapp.example/yaoqing/grade?token=";
	public static String HealthyInfo_Url = "https://m.healthapp.example/yaoqing/news?news_id=";
	public static String HealthySurvey_Url = "https://m.healthapp.example/yaoqing/survey";
	public static String IMAGE_URL_GOODS = "https://image.healthapp.example/goods/";
	public static String Invate_Url = "https://m.healthapp.example/yaoqing/invite?token=";
	public static String Leavel_URL = "https://m.healthapp.example/yaoqing/level";
	public static String OV_URL = "https://m.healthapp.example/yaoqing/ov";
	public static String Page_Share_Url = "https://m.healthapp.example/circle/posts?posts_id=";
	public static String PregnantUrl = "https://m.healthapp.example/yaoqing/pregnant";
	public static String QR_IMAGE_URL = "https://image.healthapp.example/qrcode/";
	public static String Report_Url = "https://m.healthapp.example/yaoqing/report?category_id=";
	public static String Result_URL = "https://m.healthapp.example/yaoqing/result";
	public static String SHARE_APP_URL = "https://m.healthapp.example/download";
	public static String SHARE_LOTTERY_URL = "https://m.healthapp.example/yaoqing/lottery";
	public static String TaskShareUrl = "https://m.healthapp.example/yaoqing/taskshare";
	public static String TaskUrl = "https://m.healthapp.example/yaoqing/task?token=";
	public static String UniversalCrdUrl = "https://m.healthapp.example/yaoqing/universalcard?token=";
	/**
	 * The value is copied at class initialisation, so reassigning webProductIntroductionUrl later
	 * does not change product_intr. The same holds for the two aliases below.
	 */
	public static String product_intr = webProductIntroductionUrl;
	public static String product_manual = webManualUrl;
	public static String product_colourChart = webColorimetricCardUrl;
	// 检测项目（下标即默认相机 KEY_DEFAULT_CAMERA）
	public static String[] mCameraName = {"14项尿检", "11项尿检", "排卵检测", "早孕检测"};
	/**
	 * This array runs parallel to mCameraName: the tutorial page at each index belongs to the test
	 * type at the same index, so both arrays must keep the same order and length.
	 */
	public static String[] mTeach = {webCourseUrl, "https://web.healthapp.example/course-11",
			"https://web.healthapp.example/course-ov", "https://web.healthapp.example/course-pregnancy"};


	/**
	 * Sends jsonData as a UTF-8 JSON body to a relative API path, without the mechanism, token or
	 * sign fields that the other post methods add. If the entity cannot be built, nothing is sent
	 * and the handler is never called.
	 */
	public static void postJson(Activity ctx, String url, String jsonData,
                                AsyncHttpResponseHandler responseHandler) {
		// Raises the shared client's timeout to thirty seconds, both for this request and for
		// every later one.
		client.setTimeout(30 * 1000);

		StringEntity jsonEntity = null;

		try {
			jsonEntity = new StringEntity(jsonData, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (jsonEntity != null) {
			url = getAbsoluteUrl(url);
			// Removes any client-wide Content-Type header so it cannot clash with the JSON content
			// type passed to post.
			client.removeHeader("Content-Type");
			client.post(ctx, url, jsonEntity, "application/json;charset=UTF-8", responseHandler);
		}
	}

	/**
	 * Posts form parameters to the versionless BaseUrlPro service with no network check, timestamp
	 * or sign. A mechanism value the caller already set is kept. Otherwise institutional users get
	 * 1, plus the default person's id when that person exists and no app_user_id was given, and
	 * everyone else gets 0.
	 */
	public static void post4Doctor(RequestParams params, String url, AsyncHttpResponseHandler responseHandler) {


		if (Globe.isInstitutionalUser &&!params.has("mechanism")) {
			params.put("mechanism", 1);
			if (Globe.defaultPersonModle != null) {
				if (!params.has(param_app_user_id)) {
					params.put(param_app_user_id, Globe.defaultPersonModle.getAppUserId());
				}
			}
		} else if (!params.has("mechanism")) {
			params.put("mechanism", 0);
		}
		// This is always overwritten with 1, even if the caller supplied a platform value.
		params.put("platform", 1);
		url = BaseUrlPro + url;
		client.post(url, params, responseHandler);
		// Enables redirects on the shared client, including relative and circular ones. The change
		// is made after the request is queued and stays in effect for later requests.
		client.setEnableRedirects(true, true, true);

	}

	/**
	 * Posts a fixed set of parameters to the full system-check address, skipping getAbsoluteUrl,
	 * the network check and the fields that depend on Globe.
	 */
	public static void post4Sysytem(JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("channel", "Android");
		params.put("mechanism", 0);
		params.put("platform", 1);
		client.post(interface_system_fix, params, responseHandler);
	}

	/**
	 * Main signed API call. When the network is reachable, it adds the mechanism flag and member
	 * id as post4Doctor does, then the user token, platform, user id, a timestamp, channel and
	 * sign, and posts to BASE_URL plus VER plus the path. When offline, it only shows a
	 * check-network toast and the handler is never called.
	 */
	public static void post(Context ctx, String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
		// Seconds since the epoch, so 1700000000123 ms becomes 1700000000. The same value is sent
		// as time and passed to getSign, which keeps the two paired.
		long time = System.currentTimeMillis() / 1000;

		if (NetUtils.canAccessNetwork()) {
			if(Globe.isInstitutionalUser &&!params.has("mechanism")){
				params.put("mechanism", 1);
				if(Globe.defaultPersonModle!=null) {
					if (!params.has(param_app_user_id)) {
						params.put(param_app_user_id, Globe.defaultPersonModle.getAppUserId());
					}
				}
			}else if (!params.has("mechanism")) {
				params.put("mechanism", 0);
			}
			// These puts replace any caller value under the same name. mechanism and app_user_id,
			// by contrast, are only added when missing.
			params.put(param_usertoken, Globe.usertoken);
			params.put("platform", 1);
			
			params.put("userid", SafeUtils.getUserId());
			params.put("time", time);
			params.put("channel", SafeUtils.channel);
			params.put("sign", SafeUtils.getSign(time));
			
			url = getAbsoluteUrl(url);
			client.post(url, params, responseHandler);
		} else {
			// ctx must be an Activity here because it is cast before the toast is shown. Any other
			// Context throws ClassCastException on this offline path.
			CommonUtil.ShowToast((Activity) ctx, "请检查网络");
		}
	}

	/**
	 * Works like post except that usertoken and userid are not added, so only mechanism, platform,
	 * time, channel and sign go along with the caller's parameters.
	 */
	public static void post4(Context ctx, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		long time = System.currentTimeMillis() / 1000;

		if (NetUtils.canAccessNetwork()) {
			if(Globe.isInstitutionalUser &&!params.has("mechanism")){
				params.put("mechanism", 1);
				if(Globe.defaultPersonModle!=null) {
					if (!params.has(param_app_user_id)) {
						params.put(param_app_user_id, Globe.defaultPersonModle.getAppUserId());
					}
				}
			}else if (!params.has("mechanism")) {
				params.put("mechanism", 0);
			}
			params.put("platform", 1);
			
			params.put("time", time);
			params.put("channel", SafeUtils.channel);
			params.put("sign", SafeUtils.getSign(time));
		
			url = getAbsoluteUrl(url);
			client.post(url, params, responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) ctx, "请检查网络");
		}
	}

	/**
	 * Sends a GET to a relative API path with the caller's parameters unchanged, adding no
	 * mechanism, token or sign fields. When offline it shows the toast instead, and ctx must then
	 * be an Activity.
	 */
	public static void get(Context ctx, String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		if (NetUtils.canAccessNetwork()) {
			url = getAbsoluteUrl(url);
			client.get(url, params, responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) ctx, "请检查网络");
		}

	}

	/**
	 * A variant of the GET above with no parameters, with the same network check and the same
	 * Activity requirement when offline.
	 */
	public static void get(Context ctx, String url, JsonHttpResponseHandler responseHandler) {
		if (NetUtils.canAccessNetwork()) {
			url = getAbsoluteUrl(url);
			client.get(url, responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) ctx, "请检查网络");
		}

	}

	/**
	 * This is plain concatenation with no separator checks, so BASE_URL must end with a slash and
	 * relativeUrl must not start with one.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + VER + relativeUrl;
	}

	/** Whether a web page is one of the app's own sites (the API host or a host under healthapp.example). */
	public static boolean isOwnSite(String url) {
		// The url is trimmed before parsing so leading spaces do not hide the host. A null url, or
		// one with no host such as a relative path, gives false.
		String host = url == null ? null : Uri.parse(url.trim()).getHost();
		// A host matches when it equals the current BASE_URL host or the app domain itself, or
		// ends with a dot followed by that domain. Because of the leading dot, a name that merely
		// ends with the same letters, with no dot before them, does not match.
		return host != null && (host.equals(Uri.parse(BASE_URL).getHost()) || host.equals("healthapp.example") || host.endsWith(".healthapp.example"));
	}

}
