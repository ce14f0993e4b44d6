/*
 * Drives the 我的 tab of the main screen and the screens it opens, with each test signing in under a
 * different mobile number. mineTab and open are the shared steps. mineTab signs in, opens the main
 * screen, taps tab 1 and waits for the 设置 label. open clicks a view, finds the intent that click
 * started for the given class, and starts that activity, so a test can chain screens, e.g. 我的 →
 * settings → about us → QR code. The tests check what the screens show and also what reached the
 * stub server's store or the shared preferences: the check-in streak, the push switch and the
 * cleared login.
 */
package com.belvatix.medical.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.AboutUsActivity;
import com.belvatix.medical.activity.CollectListActivity;
import com.belvatix.medical.activity.PersonManageActivity;
import com.belvatix.medical.activity.QrCodeActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.SettingActivity;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.activity.news.MyQrcodeActivity;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.blueteeth.DeviceScanActivity;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** 我的 (news.MineFragment) and what it opens: settings, about us, the device scan. */
@RunWith(RobolectricTestRunner.class)
public class MineAndSettingsTest {

	/** The main screen after a login, on its 我的 tab. */
	static Activity mineTab(String mobile) throws Exception {
		AppHost.signIn(mobile);
		Activity main = MainScreenTest.openMain();
		MainScreenTest.tapTab(main, 1);
		// The 设置 label is polled because the tab's rows appear only after the tab has loaded;
		// callers look up the tab's views only after this.
		AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("设置"));
		return main;
	}

	/**
	 * Clicks the view with this id on from, takes the intent recorded for cls through
	 * MainScreenTest.started, and starts it with AppHost. The activity comes back typed as T, so a
	 * caller can pass it straight into the next open.
	 */
	static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
		from.findViewById(id).performClick();
		return AppHost.start(MainScreenTest.started(from, cls));
	}

	@Test
	public void mineShowsTheUserAndOpensItsEntries() throws Exception {
		Activity main = mineTab("13800005101");
		// After a login the nickname from Globe.userModle is shown and the 登录 / 注册 prompt is not.
		assertTrue(AppHost.visibleTexts(main).contains(Globe.userModle.getNickname()));
		assertFalse(AppHost.visibleTexts(main).contains("登录 / 注册"));
		// A LinkedHashMap keeps insertion order, so the rows are clicked top to bottom as listed;
		// each row id maps to the activity class its click has to start.
		Map<Integer, Class<?>> entries = new LinkedHashMap<>();
		entries.put(R.id.mine_account, com.belvatix.medical.activity.AccountActivity.class);
		entries.put(R.id.mine_setting, SettingActivity.class);
		entries.put(R.id.mine_aboutus, AboutUsActivity.class);
		entries.put(R.id.mine_person, PersonManageActivity.class);
		entries.put(R.id.mine_collect, CollectListActivity.class);
		entries.put(R.id.mine_usercode, MyQrcodeActivity.class);
		entries.put(R.id.ll_store, StoreActivity.class);
		entries.put(R.id.mine_leavellayout, WebActivity.class);
		entries.put(R.id.mine_msg, com.belvatix.medical.activity.MsgNewsActivity.class);
		entries.put(R.id.mine_coin, com.belvatix.medical.activity.TaskActivity.class);
		entries.put(R.id.mine_doctor, com.belvatix.medical.activity.DoctorWebActivity.class);
		entries.put(R.id.mine_page, com.belvatix.medical.activity.MyPageActivity.class);
		entries.put(R.id.mine_address, com.belvatix.medical.activity.AddressListActivity.class);
		entries.put(R.id.mine_universalCard, com.belvatix.medical.activity.news.UniversalActivity.class);
		for (Map.Entry<Integer, Class<?>> e : entries.entrySet()) {
			main.findViewById(e.getKey()).performClick();
			// Checking the started intent right after each click ties each launch to its own row
			// before the next click.
			MainScreenTest.started(main, e.getValue());
		}
	}

	@Test
	public void mineLoadsItsFiguresAndItsRowChecksIn() throws Exception {
		Activity main = mineTab("13800005108");
		TextView coins = main.findViewById(R.id.mine_coin_text), days = main.findViewById(R.id.mine_checkin_text);
		// A fresh user shows 0 coins. One check-in then shows a one-day streak (1天) and raises the
		// coins to 5.
		assertTrue(AppHost.waitFor(() -> "0".equals(coins.getText().toString())));
		main.findViewById(R.id.mine_checkin).performClick();
		assertTrue(AppHost.waitFor(() -> "1天".equals(days.getText().toString())));
		assertEquals("5", coins.getText().toString());
		// The streak is read back from signin/index for the same user, so the stored count has to
		// match the screen.
		assertEquals(1, AppHost.post("signin/index", "").getJSONObject("data").getInt("lianxu_qiandao"));
	}

	@Test
	public void settingsOpenHelpAndAddresses() throws Exception {
		Activity settings = open(mineTab("13800005109"), R.id.mine_setting, SettingActivity.class);
		ListView help = open(settings, R.id.entry_helpful, com.belvatix.medical.activity.UseHelpActivity.class).findViewById(android.R.id.list);
		// The help list fills after the screen starts, so its count is polled until at least one
		// entry arrives.
		assertTrue(AppHost.waitFor(() -> help.getCount() > 0));
		open(settings, R.id.entry_address, com.belvatix.medical.activity.AddressListActivity.class);
	}

	@Test
	public void institutionScansAUserCodeToAddTheMember() throws Exception {
		AppHost.signIn("13800005106");
		// The user code belongs to the first account. The test then signs in as a second account
		// and switches that one to the institution side.
		String code = AppHost.SERVER.store.userByMobile("13800005106").str("user_code");
		AppHost.signIn("13800005107");
		org.json.JSONObject reply = AppHost.post("switch/account", "switch_mechanism=1");
		// The switch reply is parsed into the user model and the user-type flag is stored as true
		// before the main screen opens, and only then is the mine_scan row waited for.
		com.belvatix.medical.utils.AnalysisJsonUtils.getUserModle(org.robolectric.RuntimeEnvironment.getApplication(), reply);
		SharedPrefsUtil.putValue(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity3.Type_UserType, true);
		Activity main = MainScreenTest.openMain();
		MainScreenTest.tapTab(main, 1);
		AppHost.waitFor(() -> main.findViewById(R.id.mine_scan) != null && main.findViewById(R.id.mine_scan).isShown());
		main.findViewById(R.id.mine_scan).performClick();
		Intent capture = MainScreenTest.started(main, com.zxingsimplify.Activity.CaptureActivity.class);
		// Answers the capture screen with RESULT_OK and the first account's code under barCode, as
		// a scan would.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("barCode", code));
		Intent add = MainScreenTest.started(main, com.belvatix.medical.activity.PersonAddActivity.class);
		// The add-member screen that follows is started with the action scan.
		assertEquals("scan", add.getAction());
	}

	@Test
	public void pushSwitchIsKeptAndReadAtTheNextStart() throws Exception {
		Activity settings = open(mineTab("13800005102"), R.id.mine_setting, SettingActivity.class);
		// Clicking the switch stores Key_Push_Allowed as false. Globe's flag is then set to true
		// by hand, so the reopened main screen must read the stored false to turn it off again.
		settings.findViewById(R.id.switchPush).performClick();
		assertFalse(SharedPrefsUtil.getValue(settings, "Key_Push_Allowed", true));
		Globe.isJiguangPushAllowed = true;
		MainScreenTest.openMain();
		assertFalse(Globe.isJiguangPushAllowed);
		// The clear button is checked only through its 已清除 toast.
		settings.findViewById(R.id.btn_clear).performClick();
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheLoginAndMineAsksToLogIn() throws Exception {
		Activity main = mineTab("13800005103");
		Activity settings = open(main, R.id.mine_setting, SettingActivity.class);
		settings.findViewById(R.id.entry_logout).performClick();
		// The logout entry shows a confirm dialog, and only its positive button goes on with the
		// logout.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(settings::isFinishing);
		assertTrue(settings.isFinishing());
		// The stored user id reads 0, the default given here, once the login is cleared.
		assertEquals(0, SharedPrefsUtil.getValue(settings, LoginActivity3.Type_UserId, 0));
		// The main screen opened before the logout is checked too: its 我的 tab shows the login
		// prompt again.
		assertTrue(AppHost.visibleTexts(main).contains("登录 / 注册"));
	}

	@Test
	public void aboutUsShowsTheWechatCodeAndSavesIt() throws Exception {
		Activity settings = open(mineTab("13800005104"), R.id.mine_setting, SettingActivity.class);
		Activity qr = open(open(settings, R.id.btn_aboutus, AboutUsActivity.class), R.id.about_wechat, QrCodeActivity.class);
		// A long press on the QR image writes a file named image under the app's files directory;
		// a length above 0 shows that bytes were saved.
		qr.findViewById(R.id.qrcode_img).performLongClick();
		assertTrue(new File(qr.getFilesDir(), "image").length() > 0);
	}

	@Test
	public void deviceScanListsTheDevicesFound() throws Exception {
		// The scan and connect permissions are granted and the default adapter is enabled before
		// the scan screen opens, so discovery is already running when the screen is checked.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
				"android.permission.BLUETOOTH_CONNECT");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		Activity settings = open(mineTab("13800005105"), R.id.mine_setting, SettingActivity.class);
		Activity scan = open(settings, R.id.btn_machine, DeviceScanActivity.class);
		assertTrue(adapter.isDiscovering());
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		// A found device arrives as an ACTION_FOUND broadcast carrying the device. Idling the main
		// looper runs the receiver before the list texts are read.
		scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The texts are joined with newlines, so the address is found even when a row's text holds
		// more than the address.
		assertTrue(String.join("\n", AppHost.visibleTexts(scan)).contains("00:11:22:33:44:55"));
	}
}
