/*
 * Robolectric tests of a personal account's family members. Before each test, a new mobile number
 * signs in, one member 小明 (sex 0) is added through family/addone, and the member screen is opened
 * until it shows two rows. Each test then acts through swipe menus, a confirm dialog or the
 * add/edit screen, and checks both the list and the members' rows in the server store.
 */
package com.belvatix.medical.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.PersonAddActivity;
import com.belvatix.medical.activity.PersonManageActivity;
import com.belvatix.medical.apistub.Row;
import com.belvatix.medical.modle.Globe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Family members of a personal account: list, set default, delete, add (a required field left empty), edit. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FamilyMembersTest {
	/**
	 * A static counter, so each test signs in a different number: 13600020100, then 13600020101,
	 * and so on.
	 */
	private static int users;
	private int userId;
	private PersonManageActivity manage;

	@Before
	public void openMembers() throws Exception {
		// Set before sign-in so the flows run as a personal account.
		Globe.isInstitutionalUser = false;
		String mobile = "136000" + (20100 + users++);
		AppHost.signIn(mobile);
		// The account's user_id, used to pick only this account's rows out of the shared store.
		userId = AppHost.SERVER.store.userByMobile(mobile).num("user_id");
		AppHost.post("family/addone", "name=小明&sex=0&birth=2010-1-1&mechanism=0");
		manage = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PersonManageActivity.class));
		// Two rows: the account's own member and 小明.
		assertTrue(AppHost.waitFor(() -> rows() == 2));
	}

	private ListView list() {
		return (ListView) manage.findViewById(android.R.id.list);
	}

	private int rows() {
		// Header views such as the pull header are counted by the adapter, so they are subtracted.
		return list().getAdapter().getCount() - list().getHeaderViewsCount();
	}

	private List<Row> members() {
		// Reads under the store's monitor, the same lock the server side takes, so a half-written
		// change is not seen.
		synchronized (AppHost.SERVER.store) {
			// In store order, index 0 is the account's own member (family_isuser 1), index 1 is 小明
			// and index 2 is a member added later.
			return AppHost.SERVER.store.families().where(m -> m.num("user_id") == userId && m.num("mechanism") == 0);
		}
	}

	private static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void listShowsMembersAndSwipeSetsDefault() throws Exception {
		assertTrue(AppHost.visibleTexts(manage).contains("小明"));
		// Row 1 of the list is 小明.
		AppHost.tapSwipeMenu(list(), 1, "设为默认");
		AppHost.next(manage); // the loading screen the request shows
		assertTrue(AppHost.waitFor(() -> "小明".equals(Globe.defaultPersonModle.getName())));
		// Setting 小明 as default clears the flag on the account's own member.
		assertEquals(1, members().get(1).num("family_default"));
		assertEquals(0, members().get(0).num("family_default"));
	}

	@Test
	public void deleteRefusesTheDefaultAndRemovesAnotherAfterConfirming() throws Exception {
		// Row 0 is the default member and must be refused with a toast, with no dialog.
		AppHost.tapSwipeMenu(list(), 0, "删除");
		assertEquals("默认角色，不能删除", ShadowToast.getTextOfLatestToast());
		AppHost.tapSwipeMenu(list(), 1, "删除");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.next(manage); // the loading screen the request shows
		// Waits until both the store and the list have dropped 小明; only the account's own member
		// is left.
		assertTrue(AppHost.waitFor(() -> members().size() == 1 && rows() == 1));
		assertEquals(1, members().get(0).num("family_isuser"));
	}

	@Test
	public void addMemberRefusesAnEmptyNameThenSaves() throws Exception {
		manage.findViewById(R.id.right_btn_text).performClick();
		PersonAddActivity add = (PersonAddActivity) AppHost.next(manage);
		// The age field: the birth saved below is the current year minus 30, followed by -1-1.
		text(add, R.id.person_time, "30");
		add.findViewById(R.id.save_btn).performClick();
		// Saving with the name still empty is refused with a toast.
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		text(add, R.id.person_name, "奶奶");
		// The woman button is stored as family_sex 1.
		add.findViewById(R.id.rbtn_woman).performClick();
		text(add, R.id.person_height, "160");
		add.findViewById(R.id.save_btn).performClick();
		assertTrue(AppHost.waitFor(add::isFinishing));
		Row m = members().get(2);
		assertEquals("奶奶", m.str("family_name"));
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 30) + "-1-1", m.str("family_birth"));
		assertEquals(1, m.num("family_sex"));

		// The member screen started the add screen for a result; handing back RESULT_OK makes it
		// reload to three rows.
		shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(AppHost.waitFor(() -> rows() == 3));
	}

	@Test
	public void editMemberFromItsRow() throws Exception {
		// Position 2 is 小明 because the header takes position 0 and the account's own member takes
		// position 1.
		list().performItemClick(null, 2, 0); // the pull header is row 0
		PersonAddActivity edit = (PersonAddActivity) AppHost.next(manage);
		assertEquals("小明", ((EditText) edit.findViewById(R.id.person_name)).getText().toString());
		// sex=0 from family/addone shows as the male button.
		assertTrue(((RadioButton) edit.findViewById(R.id.rbtn_male)).isChecked());
		text(edit, R.id.person_weight, "35");
		edit.findViewById(R.id.save_btn).performClick();
		assertTrue(AppHost.waitFor(edit::isFinishing));
		assertEquals("35", members().get(1).str("family_weight"));
		// Editing must change the existing row rather than add one.
		assertEquals(2, members().size());
	}
}
