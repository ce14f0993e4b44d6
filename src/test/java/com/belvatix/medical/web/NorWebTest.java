package com.belvatix.medical.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.DoctorWebActivity;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.WebActivity;
import com.belvatix.medical.activity.news.StoreActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.receiver.UpdateService;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The other web viewer: head links from the check tab, share, dial, video and the APK download. */
@RunWith(RobolectricTestRunner.class)
public class NorWebTest {


	private static Activity open(Intent it) throws Exception {
		return AppHost.start(it.setClass(RuntimeEnvironment.getApplication(), NorWebActivity.class));
	}

	private static Intent link(Activity page, String url) {
		WebView web = page.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void headLinksFromTheCheckTabOpenTheirTargets() throws Exception {
		// as news.MainCheckFragment sends them (project, card, course)
		Activity project = open(new Intent(NetRestClient.product_intr).putExtra("head_link_cls", StoreActivity.class.getName())
				.putExtra("head_link_tag", "商城"));
		TextView right = project.findViewById(R.id.right_btn_text);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("商城", right.getText().toString());
		right.performClick();
		assertEquals(StoreActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		Activity card = open(new Intent(NetRestClient.product_colourChart).putExtra("head_link_url", NetRestClient.product_manual)
				.putExtra("head_link_tag", "说明书"));
		card.findViewById(R.id.right_btn_text).performClick();
		Intent manual = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), manual.getComponent().getClassName());
		assertEquals(NetRestClient.product_manual, manual.getAction());

		Activity course = open(new Intent(NetRestClient.SHARE_TEACH_URL).putExtra("head_link_share_url", NetRestClient.SHARE_TEACH_URL));
		assertEquals(View.VISIBLE, course.findViewById(R.id.right_btn).getVisibility());
		course.findViewById(R.id.right_btn_img).performClick();
		assertEquals(NetRestClient.SHARE_TEACH_URL, OnekeyShare.lastShared.getUrl());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pageLinksShareDialPlayAndDownloadTheUpdate() throws Exception {
		Activity page = open(new Intent(NetRestClient.DiseaseUrl + "?token=").putExtra("title", "健康指标"));
		assertEquals(NetRestClient.DiseaseUrl + "?token=", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(Intent.ACTION_DIAL, link(page, "tel://4001234567").getAction());
		assertEquals("tel:4001234567", link(page, "tel:4001234567").getDataString());
		Activity doctor = AppHost.start(new Intent(NetRestClient.DOCTOR_URL + 88890).setClass(RuntimeEnvironment.getApplication(), DoctorWebActivity.class));
		assertEquals("tel:4001234567", link(doctor, "tel:4001234567").getDataString());
		assertEquals("https://m.healthapp.example/v/a.mp4", link(page, "https://m.healthapp.example/v/a.mp4").getDataString());
		link(page, "https://m.healthapp.example/yaoqing/app/invite?share=1");
		assertEquals("https://m.healthapp.example/yaoqing/app/invite?share=1", OnekeyShare.lastShared.getUrl());

		String apk = AppHost.SERVER.baseUrl() + "app/medical.apk";
		shadowOf((WebView) page.findViewById(R.id.webView)).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(apk, Globe.update_apk_url);
		assertEquals("后台更新", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}
}
