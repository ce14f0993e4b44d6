/*
 * Exercises the window.Android bridge of WebActivity. Each test signs in and opens a headless page
 * through WebPagesTest.open. It then sends JSON commands to the bridge's receiveData. Results are
 * checked in Globe's session fields, broadcasts, started activities, activities started for a
 * result, dialogs, and the JavaScript sent back through CallJS. send idles the main looper after
 * every command, so UI-thread work has finished before the assertions run.
 */
package com.belvatix.medical.web;

import static com.belvatix.medical.web.WebPagesTest.bridge;
import static com.belvatix.medical.web.WebPagesTest.open;
import static com.belvatix.medical.web.WebPagesTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.WebViewJsInterface;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxingsimplify.Activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's calls into window.Android (WebViewJsInterface) and the app's CallJS answers. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {


	/**
	 * Builds the command envelope by string concatenation. parameter goes in as raw JSON, so
	 * callers pass an object literal; a bare string would produce invalid JSON.
	 */
	private static void send(Activity page, String command, String parameter) {
		bridge(page).receiveData("{\"command\":\"" + command + "\",\"parameter\":" + parameter + "}");
		// Without idling the main looper, work the command posts to the UI thread would still be
		// pending when the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the application's next started activity, or returns null when none is queued.
	 */
	private static Intent started(Activity page) {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Scans every broadcast sent so far, not just the latest one, so a match can come from an
	 * earlier command in the same test.
	 */
	private static boolean sent(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes one session through a profile change, a new default member, a switch to an institution
	 * account and logout. Each step is checked in Globe and in the broadcasts sent.
	 */
	@Test
	public void accountCommandsUpdateTheSessionAndLogoutClosesThePage() throws Exception {
		AppHost.signIn("13900001201");
		Activity page = open(NetRestClient.webMyAccountUrl, true);
		// user_id is the signed-in Globe.userid; reading the nickname from Globe.userModle
		// afterwards shows the self data was applied.
		send(page, "changeSelf", "{\"user_nickname\":\"小李\",\"username\":\"li\",\"user_id\":" + Globe.userid
				+ ",\"family_headimgurl\":\"a.png\",\"user_mobile\":\"13900001201\",\"sex\":1,\"birth\":\"1990-01-01\"}");
		assertEquals("小李", Globe.userModle.getNickname());
		assertTrue(sent("Fragment_Mine"));
		String member = "{\"family_default\":1,\"family_name\":\"小王\",\"family_birth\":\"2000-01-01\",\"family_headimgurl\":\"\","
				+ "\"family_id\":77,\"family_sex\":2,\"family_isuser\":0,\"family_height\":\"160\",\"family_weight\":\"50\"}";
		send(page, "setdefaultmember", "{\"family_data\":" + member + "}");
		assertEquals("小王", Globe.defaultPersonModle.getName());
		assertTrue(sent("Fragment_Web_Switch_Account"));
		// The switch carries a new self with its own token and family id and sets mechanism to 1.
		// Afterwards Globe holds token tok88, family id 90 and the institution flag.
		send(page, "switchaccounttype", "{\"family\":[" + member + "],\"mechanism\":1,\"app_type\":2,\"app_name\":\"诊所\","
				+ "\"self\":{\"user_nickname\":\"机构\",\"username\":\"org\",\"user_id\":88,\"user_mobile\":\"13900001202\","
				+ "\"user_usertoken\":\"tok88\",\"sex\":1,\"birth\":\"1980-01-01\",\"family_headimgurl\":\"o.png\",\"family_id\":90}}");
		assertEquals("tok88", Globe.usertoken);
		assertEquals(90, Globe.userModle.getFid());
		assertTrue(Globe.isInstitutionalUser);
		// logout clears the token, broadcasts the reload request and finishes the page.
		send(page, "logout", "{}");
		assertNull(Globe.usertoken);
		assertTrue(sent("Type_Broad_ReloadWebView"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void scanCodePhotoCameraAndPaperCommandsAnswerThePage() throws Exception {
		AppHost.signIn("13900001203");
		Activity page = open(NetRestClient.webCameraScanUrl, true);
		send(page, "scancode", "{}");
		// Before camera permission is granted, scancode opens a screen whose target extra is
		// camera, not the scanner.
		assertEquals("camera", started(page).getStringExtra("target"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
		// The barcode the capture screen returns contains a single quote, which must arrive
		// escaped in the CallJS call below.
		System.setProperty("stub.barcode", "BC'42");
		send(page, "scancode", "{}");
		// With permission granted, the second scan starts for a result. That intent is run through
		// CaptureActivity, and its result is handed back to the page the way the system would.
		Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
		Activity capture = AppHost.start(scan.setClass(RuntimeEnvironment.getApplication(), CaptureActivity.class));
		shadowOf(page).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// The quote arrives as backslash-quote inside the single-quoted JavaScript argument, so it
		// does not end the string early.
		assertEquals("javascript:CallJS('BarCode','BC\\'42')", shadowOf(web(page)).getLastEvaluatedJavascript());

		send(page, "selectphoto", "{}");
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		File f = File.createTempFile("pic", ".png");
		// An 8 by 8 PNG is written to a temp file and returned as the picked image's URI. The page
		// receives it re-encoded as a base64 JPEG data URL.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertTrue(shadowOf(web(page)).getLastEvaluatedJavascript().startsWith("javascript:CallJS('SelectPhoto','data:image/jpeg;base64,"));

		send(page, "selectcamera", "{}");
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// scanpaper passes record_type on as the scan_purpose extra; if the extra were missing,
		// getIntExtra would return the default 0 and fail the check.
		send(page, "scanpaper", "{\"record_type\":1}");
		Intent paper = started(page);
		assertEquals(ScanActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals(1, paper.getIntExtra("scan_purpose", 0));
	}

	@Test
	public void payTelPrintAndCacheCommandsGoOutOfTheApp() throws Exception {
		AppHost.signIn("13900001204");
		Activity page = open(NetRestClient.webrecordUrl, true);
		// The payment fields go to the WeChat API; the first request's prepay id is checked, and
		// the oid value is kept in Globe.redirect_Url.
		send(page, "payment", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pre9\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\",\"oid\":\"9\"}");
		assertEquals("pre9", WXAPIFactory.sent.get(0).prepayId);
		assertEquals("9", Globe.redirect_Url);
		assertNull(shadowOf(web(page)).getLastEvaluatedJavascript()); // WeChat took nothing: still unpaid, no answer
		send(page, "tel", "{\"phone_number\":\"4001234567\"}");
		assertEquals("tel:4001234567", started(page).getData().toString());
		send(page, "print", "{\"url\":\"https://web.healthapp.example/print/1.pdf\"}");
		assertEquals(Intent.ACTION_VIEW, started(page).getAction());
		// startWxKf is called directly and also through the customercare command. The single null
		// from started covers both, since the queue was empty after the print intent was popped.
		bridge(page).startWxKf(); // no WeChat here: nothing opens
		send(page, "customercare", "{\"appid\":\"wx1\",\"url\":\"https://work.weixin.example/kf\"}");
		assertNull(started(page));
		send(page, "clearcache", "{}");
		// clearcache opens a dialog, checked through the latest dialog Robolectric has recorded.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		send(page, "goback", "{}");
		assertTrue(page.isFinishing());
	}

	@Test
	public void loginCommandReturnsThePageToItsRedirectAfterLogin() throws Exception {
		AppHost.signIn("13900001205");
		// Sign-in creates the account; the token is then cleared so the page runs logged out while
		// the password login below can still succeed.
		Globe.usertoken = null;
		Activity page = open(NetRestClient.webMemberListUrl, true);
		String back = "https://web.healthapp.example/member/list?from=login";
		send(page, "login", "{\"redirect_url\":\"" + back + "\"}");
		// AppHost.next runs the activity that page started, which must be the login screen.
		Activity login = AppHost.next(page);
		assertTrue(login instanceof LoginActivity3);
		// Switches to password login, fills in the number and password, and taps login_user_layout
		// before the login button.
		login.findViewById(R.id.radio_btn_password).performClick();
		((EditText) login.findViewById(R.id.login_mobileNum)).setText("13900001205");
		((EditText) login.findViewById(R.id.login_code)).setText("secret1");
		login.findViewById(R.id.login_user_layout).performClick();
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes asynchronously, so the test waits for the redirect to load. The loaded
		// URL is the redirect with the general request parameters appended in their
		// no-question-mark form, since the redirect already has a query.
		AppHost.waitFor(() -> shadowOf(web(page)).getLastLoadedUrl().startsWith(back));
		assertEquals(back + Globe.GetGeneralRequestParamsNoQmark(), shadowOf(web(page)).getLastLoadedUrl());
	}
}
