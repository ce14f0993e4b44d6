package com.belvatix.medical.http;

import android.app.Activity;
import android.content.Context;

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

	public static String BASE_URL = "https://api.healthapp.example/";
	public static String DiseaseUrl = "https://m.healthapp.example/yaoqing/app/disease/list";
	public static String Problem_URL = "https://m.healthapp.example/yaoqing/help?from=app";
	public static String Shaer_Problems_URL = "https://m.healthapp.example/yaoqing/help";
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

	private final static String BaseUrlPro = "https://zhuanye.healthapp.example/api/";

	private final static String BaseDoctorUrl = "http://care.doctor.example";
	// 商城地址
	public static String Stroe_URL = "https://m.healthapp.example/shop/site/index";
	// 商城已登录地址
	public static String Stroe_IsLoging_URL = "https://m.healthapp.example/shop/site/quicklogin";
	public static String Vouchers_URL = "http://wx.healthapp.example/vouchers/mobile.php?act=";

	public static String webLearning = "https://web.healthapp.example/information";

	public static String SHARE_vouchers_URL = "https://wx.healthapp.example/vouchers/index.php?act=";

	public static String SHARE_LEARN_URL = "http://www.healthapp.example/course-14/index.html";

	public static String SHARE_TEACH_URL = "http://www.healthapp.example/course-14/index.html";

	public static String SHARE_IMAGE_URL = "http://image.healthapp.example/icons/";
	public static String IMAGE_URL = "https://image.healthapp.example/icons/";
	public static String IMAGE_URL_HEALTHY = "http://image.healthapp.example/news/";
	public static String VER = "v4/";// 版本
	public static AsyncHttpClient client = new AsyncHttpClient();

	static {

		client.setTimeout(10 * 1000);

		SSLSocketFactory sf = null;
		try {

			sf = SSLSocketFactory.getSocketFactory();

			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.setSSLSocketFactory(sf);
	}

	// api参数

	public static String param_app_user_id = "app_user_id";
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


	public static void postJson(Activity ctx, String url, String jsonData,
                                AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(30 * 1000);

		StringEntity jsonEntity = null;

		try {
			jsonEntity = new StringEntity(jsonData, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (jsonEntity != null) {
			url = getAbsoluteUrl(url);
			client.removeHeader("Content-Type");
			client.post(ctx, url, jsonEntity, "application/json;charset=UTF-8", responseHandler);
		}
	}

	public static void post4Doctor(RequestParams params, String url, AsyncHttpResponseHandler responseHandler) {


		if (Globe.isInstitutionalUser &&!params.has("mechanism")) {
			params.put("mechanism", 1);
			if (Globe.defaultPersonModle != null) {
				if (!params.has(param_app_user_id)) {
					params.put(param_app_user_id, Globe.defaultPersonModle.getAppUserId());
				}
			}
		} else {
			params.put("mechanism", 0);
		}
		params.put("platform", 1);
		url = BaseUrlPro + url;
		client.post(url, params, responseHandler);
		client.setEnableRedirects(true, true, true);

	}

	public static void post4Sysytem(JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("channel", "Android");
		params.put("mechanism", 0);
		params.put("platform", 1);
		client.post(interface_system_fix, params, responseHandler);
	}

	public static void post(Context ctx, String url, RequestParams params,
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
			}else {
				params.put("mechanism", 0);
			}
			params.put(param_usertoken, Globe.usertoken);
			params.put("platform", 1);
			
			params.put("userid", SafeUtils.getUserId());
			params.put("time", time);
			params.put("channel", SafeUtils.channel);
			params.put("sign", SafeUtils.getSign(time));
			
			url = getAbsoluteUrl(url);
			client.post(url, params, responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) ctx, "请检查网络");
		}
	}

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
			}else {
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

	public static void get(Context ctx, String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		if (NetUtils.canAccessNetwork()) {
			url = getAbsoluteUrl(url);
			client.get(url, params, responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) ctx, "请检查网络");
		}

	}

	public static void get(Context ctx, String url, JsonHttpResponseHandler responseHandler) {
		if (NetUtils.canAccessNetwork()) {
			url = getAbsoluteUrl(url);
			client.get(url, responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) ctx, "请检查网络");
		}

	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + VER + relativeUrl;
	}

}
