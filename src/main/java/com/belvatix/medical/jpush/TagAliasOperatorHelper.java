/*
 * Handles JPush results for tag, tag-check, alias and mobile-number operations by logging each one
 * and showing a toast through ToastHelper. One lazily created instance is shared, and each handler
 * first passes its Context to init, which keeps only the application context. Every handler treats
 * error code 0 as success. On failure, the alias and mobile-number handlers also blank their saved
 * values in the default MMKV store, while tag results leave stored data untouched.
 */
package com.belvatix.medical.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

import com.tencent.mmkv.MMKV;

public class TagAliasOperatorHelper {

    private static final String TAG = "JIGUANG-TagAliasHelper";
    /**
     * Created lazily in getInstance and shared by all callers.
     */
    private static TagAliasOperatorHelper mInstance;

    private Context context;

    /**
     * Keys for the default MMKV store. This class writes only ALIAS_DATA and MN_DATA, each set to
     * an empty string on failure.
     */
    public final static String TAG_DATA = "tag_data";
    public final static String ALIAS_DATA = "alias_data";
    public final static String MN_DATA = "mn_data";

    private TagAliasOperatorHelper() {

    }

    /**
     * Double-checked locking: the outer null test skips the class lock once the instance exists.
     * The inner test stops two threads that both saw null from building two instances.
     */
    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            synchronized (TagAliasOperatorHelper.class) {
                if (mInstance == null) {
                    mInstance = new TagAliasOperatorHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * A null context leaves any earlier stored context in place. Storing the application context
     * avoids holding on to an Activity.
     */
    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Logs the sequence and the tag list, then reports the outcome. On success it returns before
     * any failure message is built.
     */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        Log.i(TAG, "action - onTagOperatorResult, sequence:" + sequence + ",tags:" + jPushMessage.getTags());
        Log.i(TAG, "tags size:" + jPushMessage.getTags().size());

        init(context);
        String tipToast;
        if (jPushMessage.getErrorCode() == 0) {
            tipToast = "modify success";
            Log.i(TAG, "action - modify tag Success,sequence:" + sequence);
            ToastHelper.showOk(context, tipToast);
            return;
        }

        String logs;
        if (jPushMessage.getErrorCode() == 6018) {
            //tag数量超过限制,需要先清除一部分再add
            logs = "Failed to modify tags, tags is exceed limit need to clean";
        } else {
            logs = "Failed to modify tags";
        }
        // The error code is appended in both failure branches, so the log and the toast always
        // show it.
        logs += ", errorCode:" + jPushMessage.getErrorCode();
        Log.e(TAG, logs);
        ToastHelper.showOther(context, logs);
    }

    /**
     * Unlike the other handlers it has no early return. Both branches build a log line, and the
     * success line carries the checked tag and its bind state.
     */
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "action - onCheckTagOperatorResult, sequence:" + jPushMessage.getSequence() + ",checktag:" + jPushMessage.getCheckTag());

        init(context);
        String tipToast;
        String logs;
        if (jPushMessage.getErrorCode() == 0) {
            tipToast = "modify success";
            logs = "modify tag " + jPushMessage.getCheckTag() + " bind state success,state:" + jPushMessage.getTagCheckStateResult();
            Log.i(TAG, logs);
            ToastHelper.showOk(context, tipToast);
        } else {
            logs = "Failed to modify tags, errorCode:" + jPushMessage.getErrorCode();
            Log.e(TAG, logs);
            ToastHelper.showOther(context, logs);
        }
    }

    /**
     * Success only logs and toasts. Failure toasts the error code and then does the MMKV write
     * below.
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        String tipToast;
        int sequence = jPushMessage.getSequence();
        Log.i(TAG, "action - onAliasOperatorResult, sequence:" + sequence + ",alias:" + jPushMessage.getAlias());

        init(context);
        if (jPushMessage.getErrorCode() == 0) {
            tipToast = "modify success";
            Log.i(TAG, "action - modify alias Success,sequence:" + sequence);
            ToastHelper.showOk(context, tipToast);
            return;
        } else {
            tipToast = "Failed to modify alias, errorCode:" + jPushMessage.getErrorCode();
            Log.e(TAG, tipToast);
            ToastHelper.showOther(context, tipToast);

            //设置失败时清空已保存的别名
            MMKV.defaultMMKV().putString(ALIAS_DATA, "");
        }
    }

    /**
     * Works like onAliasOperatorResult, but for the mobile number, with MN_DATA as the key blanked
     * on failure.
     */
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        String tipToast;
        int sequence = jPushMessage.getSequence();
        Log.i(TAG, "action - onMobileNumberOperatorResult, sequence:" + sequence + ",mobileNumber:" + jPushMessage.getMobileNumber());

        init(context);
        if (jPushMessage.getErrorCode() == 0) {
            tipToast = "modify success";
            Log.i(TAG, "action - set mobile number Success,sequence:" + sequence);
            ToastHelper.showOk(context, tipToast);
            return;
        } else {
            tipToast = "Failed to set mobile number, errorCode:" + jPushMessage.getErrorCode();
            Log.e(TAG, tipToast);
            ToastHelper.showOther(context, tipToast);

            //设置失败时清空已保存的手机号
            MMKV.defaultMMKV().putString(MN_DATA, "");
        }
    }
}
