/*
 * Robolectric tests that write posts end to end against the server behind AppHost. Each test signs
 * in a new mobile number and opens a publish screen, either from the circle tab fragment or from
 * the forum's circle popup. It attaches a picture through the photo popup and a pick result, fills
 * in the title and text, confirms a circle in the wheel popup and taps send. It then reads the
 * account's posts back with circlenew/getmyposts. The third test holds the server store's monitor
 * so that two publish screens tap their circle picker before either circle list has arrived.
 */
package com.belvatix.medical.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.R;
import com.belvatix.medical.activity.TieziActivity;
import com.belvatix.medical.activity.TieziAddActivity;
import com.belvatix.medical.activity.news.PageFragment4;
import com.belvatix.medical.activity.news.PublishActivity;
import com.belvatix.medical.camera.CameraActivity;
import com.belvatix.medical.widget.XRichEditor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Writing a post with text and a picture. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/**
	 * Returns only the most recently shown popup, so it must be called right after the click that
	 * opens the wanted popup; a reference kept from earlier would point at an older window.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void publishPostWithTextAndPictureFromTheCircleTab() throws Exception {
		// A separate number per test means getmyposts later returns only this test's post, so
		// index 0 of posts_data is the one just sent.
		AppHost.signIn("13800000811");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so page_send exists in the host's view
		// tree when it is clicked on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PageFragment4()).commitNow();
		host.findViewById(R.id.page_send).performClick();
		PublishActivity publish = (PublishActivity) AppHost.next(host);
		XRichEditor editor = publish.findViewById(R.id.publish_editext);

		// Sending before anything is typed must be refused; the toast checked next is the length
		// rule, and the text sent later (14 characters plus HTML) passes it.
		AppHost.tap(publish.findViewById(R.id.publish_send));
		assertEquals("帖子内容须超出10个字符", ShadowToast.getTextOfLatestToast());

		// Granted before the picture button is tapped, because the next step expects a pick
		// activity to have been started rather than a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
		publish.findViewById(R.id.publish_img).performClick();
		popup().getContentView().findViewById(R.id.select_photo).performClick();
		// A real 40×30 JPEG sits behind the Uri returned by the pick, so the screen has image data
		// to put into the editor.
		File picture = new File(publish.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The pick was started for a result, so its own intent is handed back to receiveResult;
		// this matches the result to the request that started it.
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The picture reaches the editor asynchronously, so the test waits until its HTML holds an
		// img tag before typing around it.
		assertTrue(AppHost.waitFor(() -> editor.getHtml().contains("<img")));

		// the editor page reports its text through its bridge, as it does after each keystroke
		((XRichEditor.Bridge) shadowOf(editor).getJavascriptInterface("XRichEditor")).onTextChange("今天测了尿常规，结果一切正常" + editor.getHtml());
		((EditText) publish.findViewById(R.id.publish_title)).setText("检测日记");
		// The send-type button opens the circle wheel popup, and wheelview_btn confirms the circle
		// it shows; both must happen before send is tapped.
		publish.findViewById(R.id.publish_sendType_btn).performClick();
		popup().getContentView().findViewById(R.id.wheelview_btn).performClick();
		AppHost.tap(publish.findViewById(R.id.publish_send));
		// The screen finishing is the only sign here that the post was accepted.
		assertTrue(AppHost.waitFor(publish::isFinishing));

		JSONArray mine = AppHost.post("circlenew/getmyposts", "").getJSONObject("data").getJSONArray("posts_data");
		assertEquals("检测日记", mine.getJSONObject(0).getString("posts_title"));
		// The stored content must reference the uploaded copy under posts/, not the local file Uri
		// that was picked.
		assertTrue(mine.getJSONObject(0).getString("posts_content").contains("<img src=\"posts/"));
	}

	@Test
	public void publishPostWithPicturesFromTheForumPopup() throws Exception {
		AppHost.signIn("13800000812");
		// the phone's gallery holds one picture
		ContentValues gallery = new ContentValues();
		// A MediaStore row is inserted so the in-app picker has one gallery image to list.
		gallery.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery1.jpg");
		gallery.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri stored = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery);
		// The DATA column gives the file path Robolectric assigned to the row; the file is then
		// created there with real JPEG bytes, and its parent directories are made first.
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(stored, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		File picture = new File(row.getString(0));
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

		TieziActivity forum = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TieziActivity.class));
		LinearLayout tags = forum.findViewById(R.id.tiezi_head);
		// The tag header fills only once the forum has loaded its circles, and the circle popup
		// opened next depends on that list.
		assertTrue(AppHost.waitFor(() -> tags.getChildCount() > 0));
		forum.findViewById(R.id.right_btn_text).performClick();
		ListView circles = popup().getContentView().findViewById(R.id.window_listView);
		// Picking list position 1 starts the add screen; the chosen circle travels as that
		// screen's intent action, which the last assertion compares with the stored circle_id.
		circles.performItemClick(null, 1, 0);
		TieziAddActivity add = (TieziAddActivity) AppHost.next(forum);
		// The grid holds a single cell before any picture is added, and its add view opens the
		// photo popup.
		assertTrue(AppHost.waitFor(() -> ((GridView) add.findViewById(R.id.publish_gridView)).getChildCount() == 1));
		((GridView) add.findViewById(R.id.publish_gridView)).getChildAt(0).findViewById(R.id.add).performClick();
		popup().getContentView().findViewById(R.id.select_photo).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// Here the pick intent is started for real in the app's CameraActivity. Its content root
		// holds the image grid at child 1 and the confirm button at child 2.
		CameraActivity camera = AppHost.start(pick);
		ViewGroup picker = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		((GridView) picker.getChildAt(1)).performItemClick(null, 0, 0);
		picker.getChildAt(2).performClick();
		// The camera's own result intent is passed back to the add screen as the pick result.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

		((EditText) add.findViewById(R.id.publish_title)).setText("备孕打卡");
		((EditText) add.findViewById(R.id.publish_editext)).setText("今天开始记录备孕的每一天");
		add.findViewById(R.id.publish_sendType_btn).performClick();
		popup().getContentView().findViewById(R.id.wheelview_btn).performClick();
		AppHost.tap(add.findViewById(R.id.publish_send));
		assertTrue(AppHost.waitFor(add::isFinishing));
		JSONObject post = AppHost.post("circlenew/getmyposts", "").getJSONObject("data").getJSONArray("posts_data").getJSONObject(0);
		assertEquals("备孕打卡", post.getString("posts_title"));
		// Exactly one picture was chosen in the camera grid, so exactly one image record is
		// expected.
		assertEquals(1, post.getJSONArray("img_data").length());
		assertEquals(add.getIntent().getAction(), post.getString("circle_id")); // the circle picked in the popup
	}

	@Test
	public void circlePickerTappedBeforeTheCircleListArrivesDoesNothing() throws Exception {
		AppHost.signIn("13800000813");
		// The circle tab fragment is hosted so its send button can start a PublishActivity
		// alongside the forum's add screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PageFragment4()).commitNow();
		TieziActivity forum = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TieziActivity.class));
		LinearLayout tags = forum.findViewById(R.id.tiezi_head);
		assertTrue(AppHost.waitFor(() -> tags.getChildCount() > 0));
		forum.findViewById(R.id.right_btn_text).performClick();
		((ListView) popup().getContentView().findViewById(R.id.window_listView)).performItemClick(null, 1, 0);
		host.findViewById(R.id.page_send).performClick();
		// The popup current before the pickers are tapped; if either tap opened a popup, popup()
		// would return a different window.
		PopupWindow before = popup();
		TieziAddActivity add;
		// Both screens are taken and their pickers tapped while the monitor is held, so neither
		// circle list reply can arrive in between.
		synchronized (AppHost.SERVER.store) { // the server is busy: neither screen has its circle list yet
			((PublishActivity) AppHost.next(host)).findViewById(R.id.publish_sendType_btn).performClick();
			add = (TieziAddActivity) AppHost.next(forum);
			add.findViewById(R.id.publish_sendType_btn).performClick();
		}
		// Neither tap opened a popup while its circle list was missing.
		assertEquals(before, popup());
		// Once the monitor is released, the add screen's data arrives and the circle chosen
		// earlier is shown.
		assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(add).contains("备孕圈"))); // the circle picked in the forum's popup
		add.findViewById(R.id.publish_sendType_btn).performClick();
		// With the list present, the same tap now opens the wheel popup.
		assertTrue(popup().isShowing());
	}
}
