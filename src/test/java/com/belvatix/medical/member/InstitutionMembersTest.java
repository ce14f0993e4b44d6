/*
 * Exercises the institution's member screens against the stub server. Before each test,
 * openMembers signs in a new user, switches it to the institution side, adds two members and opens
 * MemberActivity, then waits for its list to hold three rows. The helpers count that list without
 * its header views, look up this user's family rows in the store while holding its monitor, and
 * answer a scanner launch with a code. Globe's institution flag and member search settings are
 * static and shared, so they are reset before and after each test. Results between screens are
 * handed back by hand with receiveResult.
 */
package com.belvatix.medical.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.PersonAddActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.MemberActivity;
import com.belvatix.medical.activity.news.MemberDetailsActivity;
import com.belvatix.medical.activity.news.MemberSettingActivity;
import com.belvatix.medical.activity.news.UpdateBarcodeActivity;
import com.belvatix.medical.apistub.Row;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.MemberSearchModle;
import com.belvatix.medical.utils.AnalysisJsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Institution members: list and search, filter settings, details, a new sample barcode, add by scanned codes. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InstitutionMembersTest {
	/**
	 * Counts the users openMembers has created in this class, so each gets a new mobile number:
	 * 13500030100 first, then 13500030101.
	 */
	private static int users;
	/**
	 * The store's user_id of the signed-in institution user, used to pick out that user's family
	 * rows.
	 */
	private int userId;
	private MemberActivity members;

	@Before
	public void openMembers() throws Exception {
		// Reset before signing in, so the login starts from the personal side with empty search
		// conditions.
		Globe.isInstitutionalUser = false;
		Globe.memberSearchModle = new MemberSearchModle();
		String mobile = "135000" + (30100 + users++);
		AppHost.signIn(mobile);
		userId = AppHost.SERVER.store.userByMobile(mobile).num("user_id");
		// switched to the institution side, stored as SwitchAccountActivity does
		JSONObject reply = AppHost.post("switch/account", "switch_mechanism=1");
		Globe.isInstitutionalUser = true;
		// The parsed user and default person go into Globe the same way the app stores them after
		// a switch.
		Globe.userModle = AnalysisJsonUtils.getUserModle(RuntimeEnvironment.getApplication(), reply);
		Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(RuntimeEnvironment.getApplication(), reply);
		// 王芳 is added with sex=1 and 李雷 with sex=0; the details test expects sex 1 to show as 女.
		AppHost.post("family/addone", "mechanism=1&name=王芳&mobile=13911112222&sex=1");
		AppHost.post("family/addone", "mechanism=1&name=李雷&mobile=13933334444&sex=0");
		members = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class));
		// The list fills asynchronously, and three rows are expected once both added members are
		// in.
		assertTrue(AppHost.waitFor(() -> rows() == 3));
	}

	@After
	public void backToPersonal() {
		Globe.isInstitutionalUser = false;
		Globe.memberSearchModle = new MemberSearchModle();
	}

	private ListView list() {
		return (ListView) members.findViewById(android.R.id.list);
	}

	private int rows() {
		// The adapter's count includes header views, such as the pull header at position 0, so
		// they are subtracted: with one header and a count of 4 this gives 3.
		return list().getAdapter().getCount() - list().getHeaderViewsCount();
	}

	private Row member(String name) {
		// Every read or write on the store in this class holds the store's monitor.
		synchronized (AppHost.SERVER.store) {
			return AppHost.SERVER.store.families().first(m -> m.num("user_id") == userId && name.equals(m.get("family_name")));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The scanner screen the activity opened answers with this code. */
	private static void scanned(Activity a, String code) {
		// Takes the next activity the screen started for a result and answers it with RESULT_OK
		// and the code under barCode.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barCode", code));
	}

	@Test
	public void listAndSearchByKeyword() throws Exception {
		assertTrue(AppHost.visibleTexts(members).contains("李雷"));
		((EditText) members.findViewById(R.id.et_search)).setText("王");
		members.findViewById(R.id.tv_search_person).performClick();
		// Searching for 王 is expected to leave one row, 王芳.
		assertTrue(AppHost.waitFor(() -> rows() == 1));
		assertTrue(AppHost.visibleTexts(members).contains("王芳"));
	}

	@Test
	public void settingsFilterTheListByStatusAndDate() throws Exception {
		synchronized (AppHost.SERVER.store) {
			// Marks 李雷 as checked in the store before the settings are opened.
			member("李雷").set("is_check", 1);
		}
		members.findViewById(R.id.setting).performClick();
		MemberSettingActivity setting = (MemberSettingActivity) AppHost.next(members);
		setting.findViewById(R.id.radioButtonDone).performClick();
		setting.findViewById(R.id.startDate).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.datePicker_ok).performClick();
		setting.findViewById(R.id.setting_save).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(2, Globe.memberSearchModle.getIsChecked());
		// Choosing done and confirming the picker's start date saves isChecked 2 and dateCondition
		// 5 into Globe.memberSearchModle.
		assertEquals(5, Globe.memberSearchModle.getDateCondition());

		// The settings result is handed back to MemberActivity with RESULT_OK; after that the list
		// is expected to hold only 李雷.
		shadowOf(members).receiveResult(shadowOf(members).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(AppHost.waitFor(() -> rows() == 1));
		assertTrue(AppHost.visibleTexts(members).contains("李雷"));
	}

	@Test
	public void rowOpensDetailsThenANewBarcodeIsSaved() throws Exception {
		list().performItemClick(null, 2, 0); // 王芳; the pull header is row 0
		// Tapping 王芳 makes her Globe's default person and sets her family_default to 1 in the
		// store.
		assertTrue(AppHost.waitFor(() -> "王芳".equals(Globe.defaultPersonModle.getName())));
		MemberDetailsActivity details = (MemberDetailsActivity) AppHost.next(members);
		assertTrue(AppHost.waitFor(() -> text(details, R.id.account_phone).equals("13911112222")));
		assertEquals("女", text(details, R.id.account_sex));
		assertEquals(1, member("王芳").num("family_default"));

		details.findViewById(R.id.tv_code_update).performClick();
		// peek leaves the start for a result in the queue, so it can be taken again below to send
		// the result to details.
		UpdateBarcodeActivity update = (UpdateBarcodeActivity) AppHost.start(shadowOf(details).peekNextStartedActivityForResult().intent);
		update.findViewById(R.id.btn_scan).performClick();
		scanned(update, "AB123456");
		assertEquals("AB123456", text(update, R.id.barcode_new));
		update.findViewById(R.id.btn_save).performClick();
		assertTrue(AppHost.waitFor(update::isFinishing));
		assertEquals("AB123456", member("王芳").str("bar_code"));
		// The update screen's own result code and intent go back to details, which must then show
		// the new code.
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
				shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		assertEquals("AB123456", text(details, R.id.person_mtcode));
	}

	@Test
	public void addMemberFromScannedSampleAndUserCodes() throws Exception {
		// Built from the same counter but in the 391xx range, so it never matches a number
		// openMembers uses, e.g. 13500039101 when users is 1.
		String mobile = "135000" + (39100 + users);
		AppHost.signIn(mobile); // another app user, whose user code the institution scans
		String userCode = AppHost.SERVER.store.userByMobile(mobile).str("user_code");
		// Signing in as the other user replaced the token, so the institution user's token is put
		// back from the store before adding.
		Globe.usertoken = AppHost.SERVER.store.users().get(userId).str("user_usertoken");
		members.findViewById(R.id.right_btn_text).performClick();
		PersonAddActivity add = (PersonAddActivity) AppHost.next(members);
		add.findViewById(R.id.btn_scantag).performClick();
		scanned(add, "XY998877");
		// The scanned sample code fills person_mtcode, and the scanned user code then fills
		// person_mobile with that user's number.
		assertTrue(AppHost.waitFor(() -> text(add, R.id.person_mtcode).equals("XY998877")));
		add.findViewById(R.id.btn_scanuser).performClick();
		scanned(add, userCode);
		assertTrue(AppHost.waitFor(() -> text(add, R.id.person_mobile).equals(mobile)));
		add.findViewById(R.id.save_btn).performClick();
		assertTrue(AppHost.waitFor(add::isFinishing));
		List<Row> added;
		synchronized (AppHost.SERVER.store) {
			// Selects this user's family rows that carry the scanned sample code.
			added = AppHost.SERVER.store.families().where(m -> m.num("user_id") == userId && "XY998877".equals(m.get("bar_code")));
		}
		assertEquals(mobile, added.get(0).str("family_mobile"));
		// The saved member has the scanned user's mobile and is the default member (family_default
		// 1).
		assertEquals(1, added.get(0).num("family_default"));
		// the details screen gets the member just added (not the scanned code's unsaved one)
		assertEquals(added.get(0).num("family_id"), ((FamilyModle) shadowOf(add).getNextStartedActivity().getSerializableExtra("familymodle")).getFid());
	}
}
