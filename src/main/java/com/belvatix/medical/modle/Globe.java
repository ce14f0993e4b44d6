/*
 * Process-wide state kept as mutable public statics with no locking: identity, the default profile
 * and profile list, rights flags, screen sizes and shared config objects. The two request builders
 * turn that state into a query string by taking the family id from getValidFamilyId, the app user
 * id from defaultPersonModle and the token from usertoken. Callers must set these before building
 * requests, or they go out as 0, or as "null" for an unset token.
 */
package com.belvatix.medical.modle;

import com.belvatix.medical.utils.SafeUtils;

import java.util.ArrayList;
import java.util.List;

public class Globe {
	public static String update_apk_url="";
	public static Integer app_type=2;
	public static String app_name="";
	public static String WX_APPID="YOUR_WX_APPID";
	public static String WX_CORPID="YOUR_WX_CORPID";
	public static FamilyModle defaultPersonModle=null;
	public static String redirect_Url="";
	public static boolean isInstitutionalUser = false,isLoginChecked = false,ispaperRightsInited=false;
	public final static int Platform=1;
	public final static int REQUEST_SELECT_PHOTO = 10012;
	public static final int REQUEST_SCAN = 10086;
	public static final int REQUEST_SCAN_HUAWEI = 10087;
	public static PaperRightsModle paperRights = new PaperRightsModle();
	public static SysConfigModle sysConfigModle=new SysConfigModle();
	public static ProductInfoModle productInfoModle;
	public static SignModle signModle = new SignModle();
	public static MemberSearchModle memberSearchModle = new MemberSearchModle();
	public static int history_coins = 0, mLeavel = 0;
	public static boolean isJiguangInited = false, isJiguangPushAllowed = true;
	public static String Key_Message = "Key_Message";
	public static String INTENT_ORDER = "INTENT_ORDER";
	/**
	 * Refills the shared list in place instead of replacing the reference, so code already holding
	 * familyLists sees the new entries. The list is created on the first call, and null input
	 * leaves it empty.
	 */
	public static void setFamilyLists(List<FamilyModle> inLists) {
		if (Globe.familyLists==null) {
			Globe.familyLists=new ArrayList<FamilyModle>();
		}
		Globe.familyLists.clear();
		if (inLists==null) {
			return;
		}
		Globe.familyLists.addAll(inLists);
	}
	/**
	 * Null until setFamilyLists runs or other code assigns it.
	 */
	public static List<FamilyModle>familyLists=null;
	public static int userid=0;
	public static String usertoken;
	public static String VerSystem = "android";
	public static int VerNumber = 100;
	public static UserModle userModle=null;
	public static boolean isSendDeviceInfo = false,isMobShareAllowed = true,isMobInited = false;
	public static int screen_width_dip = 0;
	public static int screen_width_px = 0;
	public static int screen_height_dip = 0;
	public static int screen_height_px = 0;
	/**
	 * Returns true until ispaperRightsInited is set, so the check grants access before rights are
	 * loaded. After that, any one of the six listed types equal to 1 is enough: only type_4_blue
	 * == 1 gives true, and all six at 0 give false.
	 */
	public static Boolean has14ItemsPaperRight(){
			if (ispaperRightsInited==false) {
				return true;
			}
			if (paperRights!=null&&(paperRights.gettype_14()==1
					||paperRights.gettype_11()==1
					||paperRights.gettype_14_green()==1
					||paperRights.gettype_4_blue()==1
					||paperRights.gettype_14_orange()==1
					||paperRights.gettype_14_blue()==1
					)) {
				return true;
			}
			return false;
	}
	/**
	 * Prefers the default profile's fid, then the user's fid, taking each only when it is above 0.
	 * For example, a default fid of 0 and a user fid of 7 give 7, and neither set gives 0.
	 */
	public static int getValidFamilyId() {
		if (defaultPersonModle!=null&&defaultPersonModle.getFid()>0) {
			return defaultPersonModle.getFid();
		}
		if (userModle!=null&&userModle.getFid()>0) {
			return userModle.getFid();
		}
		return 0;
	}

	/**
	 * Builds the same parameters as GetGeneralRequestParams but starts with '&' and has no channel
	 * entry, so it can follow a URL that already has a query string.
	 */
	public static String GetGeneralRequestParamsNoQmark(){
		String params="";

		params+="&platform="+Globe.Platform;
		params+="&mechanism="+(isInstitutionalUser?1:0);
		params+="&status="+2;
		params+="&&record_type="+0;
		params+="&userid="+ SafeUtils.getUserId();
		params+="&app_type="+app_type;
		params+="&family_id="+getValidFamilyId();
		int appUserId=0;
		if (Globe.defaultPersonModle!=null) {
			appUserId=Globe.defaultPersonModle.getAppUserId();
		}
		params+="&app_user_id="+appUserId;
		params+="&usertoken="+Globe.usertoken;
		return params;
	}
	/**
	 * Starts with '?channel=android' so it can follow a bare URL. Both builders list their
	 * parameters separately, so a new parameter has to be added to each.
	 */
	public static String GetGeneralRequestParams(){
		String params="?channel=android";

		params+="&platform="+Globe.Platform;
		params+="&mechanism="+(isInstitutionalUser?1:0);
		params+="&status="+2;
		params+="&&record_type="+0;
		params+="&userid="+ SafeUtils.getUserId();
		params+="&app_type="+app_type;
		params+="&family_id="+getValidFamilyId();
		int appUserId=0;
		if (Globe.defaultPersonModle!=null) {
			appUserId=Globe.defaultPersonModle.getAppUserId();
		}
		params+="&app_user_id="+appUserId;
		params+="&usertoken="+Globe.usertoken;
		return params;
	}
}
