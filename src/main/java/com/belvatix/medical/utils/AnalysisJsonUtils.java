/*
 * Static parsers that turn server replies, whose payload sits under "data", into user, family,
 * device, paper-rights and coupon models. Most read required keys with getX, so a missing key
 * throws JSONException, which is logged and leaves a partly filled model or a list of the entries
 * read so far. Optional keys are guarded with has or NotNull. getUserModle stores the token and
 * user id in Globe and SharedPrefsUtil, the family-list parsers set Globe.defaultPersonModle, and
 * getLoginFamily sets Globe.app_type and app_name. getFamily, getDefalutFamily, getSelf and
 * getModle only delegate.
 */
package com.belvatix.medical.utils;

import android.content.Context;
import android.util.Log;

import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.modle.CouponsMolde;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.PaperRightsModle;
import com.belvatix.medical.modle.ProductInfoModle;
import com.belvatix.medical.modle.UserModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据的工具类
 */
public class AnalysisJsonUtils {


	/**
	 * 解析试纸权限数据
	 * 
	 * @param context
	 * @param json
	 * @return
	 */
	public static PaperRightsModle getPaperRights(Context context,JSONObject json) {
		// Fields are set in key order, so a missing key leaves that count and every later one
		// unset; the model is still returned.
		PaperRightsModle mModle = new PaperRightsModle();
		try {
			JSONObject response = json.getJSONObject("data");
			mModle.settype_11(response.getInt("type_11"));
			mModle.settype_14(response.getInt("type_14"));
			mModle.settype_14_blue(response.getInt("type_14_blue"));
			mModle.settype_14_orange(response.getInt("type_14_orange"));
			mModle.settype_4_blue(response.getInt("type_4_blue"));
			mModle.settype_14_green(response.getInt("type_14_green"));
			mModle.settype_Pregnancy(response.getInt("type_Pregnancy"));
			mModle.settype_ov(response.getInt("type_OV"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mModle;
	}
	
	/**
	 * 获取设备信息
	 * 
	 * @param context
	 * @param json
	 * @return
	 */
	public static ProductInfoModle getProductInfoModle(Context context, JSONObject json) {

		// A missing key stops parsing early, but the model is still returned and is never null.
		ProductInfoModle mModle = new ProductInfoModle();
		try {
			JSONObject response = json.getJSONObject("data");
			mModle.setCertificate(response.getString("certificate_number"));
			mModle.setName(response.getString("product_name"));
			mModle.setVersion(response.getString("version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mModle;
	}

	/**
	 * Returns "" when the key is absent or when its value reads as the text "null". org.json
	 * renders a JSON null that way, so {"user_email":null} gives "". Other values come back
	 * through getString, so the number 5 becomes "5".
	 */
	private static String NotNull(JSONObject response, String key)
			throws JSONException {
		if (!response.has(key) )
			return "";
		else if("null".equals(response.getString(key)))
			return "";
		return response.getString(key);
	}

	/**
	 * 解析用户数据并保存用户令牌
	 * 
	 * @param context
	 * @param jsonObject
	 * @return
	 */
	public static UserModle getUserModle(Context context, JSONObject jsonObject) {
		UserModle mUserModle = new UserModle();
		try {
			// The user fields sit under data.self, while the head image and family id come from
			// data itself.
			JSONObject response = jsonObject.getJSONObject("data");
			JSONObject user = response.getJSONObject("self");
			mUserModle.setNickname(user.getString("user_nickname"));
			mUserModle.setUsername(user.getString("username"));
			mUserModle.setUid(user.getInt("user_id"));
			mUserModle.setHeadimgurl(response.getString("family_headimgurl"));
			mUserModle.setFid(response.getInt("family_id"));
			mUserModle.setMobile(NotNull(user, "user_mobile"));
			mUserModle.setUsertoken(user.getString("user_usertoken"));
			mUserModle.setEmail(NotNull(user, "user_email"));
			mUserModle.setInvate_code(user.getString("user_invitecode"));
			// Globals are set before sex and birth are read. If either is missing, Globe already
			// holds the new token but nothing is saved to SharedPrefsUtil.
			Globe.usertoken = user.getString("user_usertoken");
			Globe.userid = user.getInt("user_id");
			mUserModle.setSex(user.getInt("sex"));
			mUserModle.setBirth(user.getString("birth"));
			if(user.has("user_code_path"))
				mUserModle.setUser_code_path(user.getString("user_code_path"));
			// Persists the token and user id under LoginActivity3's keys.
			SharedPrefsUtil.putValue(context, LoginActivity3.Type_UserToken,
					Globe.usertoken);
			SharedPrefsUtil.putValue(context, LoginActivity3.Type_UserId,
					user.getInt("user_id"));
		} catch (JSONException e) {
			Log.e("tag+getUserModle", e.getMessage());
			e.printStackTrace();
		}

		return mUserModle;
	}

	/**
	 * 解析用户数据
	 * 
	 * @param context
	 * @param jsonObject
	 * @return
	 */
	public static UserModle getAutoUser(Context context, JSONObject jsonObject) {
		UserModle mUserModle = new UserModle();
		try {
			// Unlike getUserModle, "data" is the flat user object here, and no global or stored
			// state is touched.
			JSONObject user = jsonObject.getJSONObject("data");
			mUserModle.setNickname(user.getString("user_nickname"));
			mUserModle.setUsername(user.getString("username"));
			mUserModle.setUid(user.getInt("user_id"));
			mUserModle.setHeadimgurl(user.getString("family_headimgurl"));
			mUserModle.setFid(user.getInt("family_id"));
			mUserModle.setEmail(NotNull(user, "user_email"));
			mUserModle.setMobile(NotNull(user, "user_mobile"));
			mUserModle.setSex(user.getInt("sex"));
			mUserModle.setBirth(user.getString("birth"));
			if(user.has("user_code_path"))
				mUserModle.setUser_code_path(user.getString("user_code_path"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mUserModle;
	}

	/**
	 * 获取首页的家庭成员数据
	 * 
	 * @param context
	 * @param jsonObject
	 * @return
	 */
	public static List<FamilyModle> getHomeFamily(Context context,
			JSONObject jsonObject) {
		List<FamilyModle> list = new ArrayList<FamilyModle>();
		try {
			// A bad entry ends the loop, so the list keeps only the members before it.
			JSONArray jArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jArray.length(); i++) {
				FamilyModle mModle = new FamilyModle();
				JSONObject object = jArray.getJSONObject(i);
				mModle.setName(object.getString("family_name"));
				mModle.setBirth(object.getString("family_birth"));
				mModle.setIcon(object.getString("family_headimgurl"));
				mModle.setFid(object.getInt("family_id"));
				mModle.setSex(object.getInt("family_sex"));
				mModle.setIsDefault(object.getInt("family_default"));
				mModle.setMobile(NotNull(object, "family_mobile"));
				mModle.setHeight(object.getString("family_height"));
				mModle.setWeight(object.getString("family_weight"));
				if(object.has("app_user_id"))
					mModle.setAppUserId(object.getInt("app_user_id"));
				// If several members have family_default 1, the last one sets both
				// Globe.defaultPersonModle and the stored "fid". With none, both keep their
				// earlier values.
				if (1 == object.getInt("family_default")) {
					Globe.defaultPersonModle = mModle;
					SharedPrefsUtil.putValue(context, "fid", mModle.getFid());
				}
				list.add(mModle);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("HIO", e.toString());
		}
		return list;
	}

	/**
	 * 解析家庭成员列表
	 * 
	 * @param context
	 * @param object
	 * @return
	 */
	public static List<FamilyModle> getAutoFamily(Context context, JSONObject object) {
		List<FamilyModle> list = new ArrayList<FamilyModle>();
		try {
			JSONArray family = object.getJSONArray("data");
			for (int i = 0; i < family.length(); i++) {
				FamilyModle mFamily = new FamilyModle();
				JSONObject f = family.getJSONObject(i);
				mFamily.setName(f.getString("family_name"));
				mFamily.setIcon(f.getString("family_headimgurl"));
				mFamily.setFid(f.getInt("family_id"));
				mFamily.setIsDefault(f.getInt("family_default"));
				mFamily.setMobile(NotNull(f, "family_mobile"));
				mFamily.setBirth(f.getString("family_birth"));
				mFamily.setSex(f.getInt("family_sex"));
				mFamily.setWeight(f.getString("family_weight"));
				mFamily.setHeight(f.getString("family_height"));
				// Unlike getHomeFamily, this reads family_isuser and user_id and does not store
				// fid.
				mFamily.setIsUser(f.getInt("family_isuser"));
				if(f.has("app_user_id"))
					mFamily.setAppUserId(f.getInt("app_user_id"));
				if(f.has("user_id"))
					mFamily.setUid(f.getInt("user_id"));
				// The last default member wins, and Globe changes only when one is found.
				if (1 == f.getInt("family_default")) {
					Globe.defaultPersonModle = mFamily;
				}
				list.add(mFamily);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 获取默认的家庭成员
	 * 
	 * @param context
	 * @param jsonObject
	 */
	public static FamilyModle getLoginFamily(Context context, JSONObject jsonObject) {
		// Stays null until the default member is found, which decides what the catch returns.
		FamilyModle mModle = null;
		try {
			JSONObject object = jsonObject.getJSONObject("data");
			JSONArray jArray = object.getJSONArray("family");
			// app_type and app_name are read only for institutional users and only when the keys
			// are present.
			if(Globe.isInstitutionalUser){
				if(object.has("app_type"))
					Globe.app_type = object.getInt("app_type");
				if(object.has("app_name"))
					Globe.app_name = object.getString("app_name");
			}
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				// The first member with family_default 1 is returned at once, and later ones are
				// ignored.
				if (1 == json.getInt("family_default")) {
					mModle = new FamilyModle();
					mModle.setIsDefault(json.getInt("family_default"));
					mModle.setName(json.getString("family_name"));
					mModle.setBirth(json.getString("family_birth"));
					if(json.has("user_id"))
						mModle.setUid(json.getInt("user_id"));
					if(json.has("app_user_id"))
						mModle.setAppUserId(json.getInt("app_user_id"));
					mModle.setIcon(json.getString("family_headimgurl"));
					mModle.setFid(json.getInt("family_id"));
					mModle.setSex(json.getInt("family_sex"));
					mModle.setIsUser(json.getInt("family_isuser"));
					mModle.setNormal(json.getInt("trueres"));
					mModle.setAbnormal(json.getInt("falseres"));
					mModle.setHeight(json.getString("family_height"));
					mModle.setWeight(json.getString("family_weight"));
					return mModle;
				}
			}
		} catch (JSONException e) {
			// If parsing fails inside the default member, the half-filled member is returned. If
			// it fails earlier, mModle is still null.
			Log.e("tag+getLoginFamily", e.getMessage());
			e.printStackTrace();
			return mModle;
		}
		// A family with no member marked default yields null.
		return null;
	}
	
	public static List<FamilyModle> getLoginFamilys(Context context, JSONObject jsonObject) {
		List<FamilyModle> list = new ArrayList<FamilyModle>();
		try {
			JSONObject object = jsonObject.getJSONObject("data");
			JSONArray jArray = object.getJSONArray("family");
			// Every member is kept whatever its family_default, and the list order follows the
			// array.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				FamilyModle mModle = new FamilyModle();
				mModle.setIsDefault(json.getInt("family_default"));
				mModle.setName(json.getString("family_name"));
				mModle.setBirth(json.getString("family_birth"));
				if(json.has("user_id"))
					mModle.setUid(json.getInt("user_id"));
				if(json.has("app_user_id"))
					mModle.setAppUserId(json.getInt("app_user_id"));
				mModle.setIcon(json.getString("family_headimgurl"));
				mModle.setFid(json.getInt("family_id"));
				mModle.setSex(json.getInt("family_sex"));
				mModle.setIsUser(json.getInt("family_isuser"));
				mModle.setNormal(json.getInt("trueres"));
				mModle.setAbnormal(json.getInt("falseres"));
				mModle.setHeight(json.getString("family_height"));
				mModle.setWeight(json.getString("family_weight"));
				list.add(mModle);
				
			}
			return list;
		} catch (JSONException e) {
			Log.e("tag+getLoginFamilys", e.getMessage());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same response and parsing as getAutoFamily.
	 */
	public static List<FamilyModle> getFamily(Context context, JSONObject jsonObject) {
		return getAutoFamily(context, jsonObject);
	}

	/**
	 * Same response and parsing as getLoginFamily.
	 */
	public static FamilyModle getDefalutFamily(Context context, JSONObject jsonObject) {
		return getLoginFamily(context, jsonObject);
	}

	/**
	 * Same response and parsing as getAutoUser.
	 */
	public static UserModle getSelf(Context context, JSONObject jsonObject) {
		return getAutoUser(context, jsonObject);
	}

	/**
	 * One family member from a flat "data" object. On a parse error the member comes back with
	 * only the fields read before it.
	 */
	public static FamilyModle gettFamilyModle(Context context, JSONObject jsonObject) {
		FamilyModle mModle = new FamilyModle();
		try {
			JSONObject json = jsonObject.getJSONObject("data");
			// family_id is read first, so a reply that lacks it yields a member with nothing set.
			mModle.setFid(json.getInt("family_id"));
			mModle.setName(json.getString("family_name"));
			mModle.setIcon(json.getString("family_headimgurl"));
			mModle.setIsDefault(json.getInt("family_default"));
			mModle.setMobile(NotNull(json, "family_mobile"));
			mModle.setBirth(json.getString("family_birth"));
			mModle.setSex(json.getInt("family_sex"));
			mModle.setHeight(json.getString("family_height"));
			mModle.setWeight(json.getString("family_weight"));
			mModle.setNormal(json.getInt("trueres"));
			mModle.setAbnormal(json.getInt("falseres"));
			if(json.has("app_user_id"))
				mModle.setAppUserId(json.getInt("app_user_id"));
			if(json.has("user_id"))
				mModle.setUid(json.getInt("user_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mModle;
	}

	/**
	 * Coupons that can be exchanged for points. A key an entry lacks leaves that field at its
	 * default.
	 */
	public static ArrayList<CouponsMolde> getExchange(JSONArray jArray) {
		ArrayList<CouponsMolde> list = new ArrayList<CouponsMolde>();
		for (int i = 0; i < jArray.length(); i++) {
			// Entries that are not objects, such as null or a number, are skipped instead of
			// failing the whole list.
			JSONObject object = jArray.optJSONObject(i);
			if (object == null)
				continue;
			CouponsMolde mModle = new CouponsMolde();
			// optInt and optLong give 0 and optString gives "" for a missing key, so an entry
			// without price gets price "" and point 0.
			mModle.setId(object.optInt("id"));
			mModle.setActivity_id(object.optInt("activity_id"));
			mModle.setCoupons_type(object.optInt("coupons_type"));
			mModle.setCoupons_state(object.optInt("coupons_state"));
			mModle.setCoupons_name(object.optString("coupons_name"));
			mModle.setPrice(object.optString("price"));
			mModle.setPoint(object.optInt("point"));
			mModle.setTime_end(object.optLong("time_end"));
			list.add(mModle);
		}
		return list;
	}

	/**
	 * The user's coupons; same entry keys as getExchange.
	 */
	public static List<CouponsMolde> getModle(JSONArray jArray) {
		return getExchange(jArray);
	}

}
