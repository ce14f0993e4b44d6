/*
 * Exercises the address list and form screens against the stub server, checking each step on
 * screen and in the server's address table. A fresh user signs in before every test, and saved()
 * keeps only that user's rows, so addresses from other tests do not count. Addresses are created
 * either through the form or directly with post(). openList waits until the list adapter holds as
 * many rows as the server does before a test acts on it.
 */
package com.belvatix.medical.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.AddressActivity;
import com.belvatix.medical.activity.AddressListActivity;
import com.belvatix.medical.apistub.Row;
import com.belvatix.medical.modle.AddressModle;
import com.belvatix.medical.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Delivery addresses: list, add, edit, delete, set default. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AddressTest {
	/**
	 * Static, so it keeps counting across the tests of this class and each signIn gets a new
	 * number: "137000" + 10100 gives 13700010100, the next test 13700010101.
	 */
	private static int users;
	private int userId;

	@Before
	public void signIn() throws Exception {
		String mobile = "137000" + (10100 + users++);
		AppHost.signIn(mobile);
		// The server's id for this user; saved() filters the address table by it.
		userId = AppHost.SERVER.store.userByMobile(mobile).num("user_id");
	}

	private List<Row> saved() {
		// Reads the table while holding the store's monitor, so any code synchronizing on the same
		// store is held off during the read.
		synchronized (AppHost.SERVER.store) {
			return AppHost.SERVER.store.table("address", "address_id").where(a -> a.num("user_id") == userId);
		}
	}

	private AddressListActivity openList() throws Exception {
		AddressListActivity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class));
		// Waits for the adapter count to match the server's rows, so addresses seeded with post()
		// are listed before the test taps one.
		AppHost.waitFor(() -> rows(list).getAdapter().getCount() == saved().size());
		return list;
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.swipe_listview);
	}

	private static void fill(Activity form, String name, String phone, String details) {
		((EditText) form.findViewById(R.id.address_name)).setText(name);
		((EditText) form.findViewById(R.id.address_phone)).setText(phone);
		((EditText) form.findViewById(R.id.address_details)).setText(details);
	}

	private void post(String name, String details) throws Exception {
		// Seeds an address straight through the server with fixed area ids; editAddressFromItsRow
		// expects the form to show these ids as the area label it asserts.
		AppHost.post("address/addone", "name=" + name + "&mobile=13900001111&address=" + details
				+ "&province_id=110000&city_id=110100&district_id=110105");
	}

	@Test
	public void addNewAddressWithAreaPickerThenListShowsIt() throws Exception {
		AddressListActivity list = openList();
		list.findViewById(R.id.address_tj_btn).performClick();
		AddressActivity form = (AddressActivity) AppHost.next(list);
		form.findViewById(R.id.address_province).performClick();
		// The area picker opens as a popup window, which Robolectric records as the latest one
		// shown.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup wheels = (ViewGroup) picker.getContentView().findViewById(R.id.CityPicker);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(4);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(1);
		// After the first two wheels are moved to positions 4 and 1, OK applies the choice; the
		// assertions that follow fix both the label shown and the district id saved.
		picker.getContentView().findViewById(R.id.citypicker_ok).performClick();
		assertEquals("广东省深圳市罗湖区", ((TextView) form.findViewById(R.id.address_province)).getText().toString());
		fill(form, "张三", "13812345678", "科技园1号");
		form.findViewById(R.id.save_btn).performClick();
		// The server row is read only once the form is finishing.
		assertTrue(AppHost.waitFor(form::isFinishing));
		assertEquals("440303", saved().get(0).str("district_id"));

		// The form was started for a result; the test hands the list that result by hand with the
		// TYPE_ADD request code, after which the list is expected to show the new row.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, AddressListActivity.TYPE_ADD, null);
		assertTrue(AppHost.waitFor(() -> rows(list).getAdapter().getCount() == 1));
		assertTrue(AppHost.visibleTexts(list).contains("广东省深圳市罗湖区科技园1号"));
	}

	@Test
	public void editAddressFromItsRow() throws Exception {
		post("李四", "建国路8号");
		AddressListActivity list = openList();
		// A click with a null view at position 0 opens the form for the first listed address.
		rows(list).performItemClick(null, 0, 0);
		AddressActivity form = (AddressActivity) AppHost.next(list);
		assertEquals("北京市北京市朝阳区", ((TextView) form.findViewById(R.id.address_province)).getText().toString());
		fill(form, "李四", "13900001111", "建国路9号");
		form.findViewById(R.id.save_btn).performClick();
		assertTrue(AppHost.waitFor(form::isFinishing));
		assertEquals("建国路9号", saved().get(0).str("address_detail"));
		// Editing changes the existing row instead of adding a second one.
		assertEquals(1, saved().size());
	}

	@Test
	public void swipeMenuSetsDefaultAndDeletes() throws Exception {
		post("王五", "一号");
		post("赵六", "二号");
		AddressListActivity list = openList();
		// Row 1 is the second address posted; once it is the default the list shows it first,
		// while in the server table it stays second, hence get(1) below.
		AppHost.tapSwipeMenu(rows(list), 1, "设为默认");
		assertTrue(AppHost.waitFor(() -> rows(list).getAdapter().getCount() == 2
				&& "赵六".equals(((AddressModle) rows(list).getAdapter().getItem(0)).getName())));
		assertEquals(1, saved().get(1).num("address_default"));
		assertEquals(0, saved().get(0).num("address_default"));
		// After that reordering row 1 holds the first address, so deleting it leaves only the
		// default one.
		AppHost.tapSwipeMenu(rows(list), 1, "删除");
		assertTrue(AppHost.waitFor(() -> saved().size() == 1 && rows(list).getAdapter().getCount() == 1));
		assertEquals("赵六", saved().get(0).str("address_name"));
	}
}
