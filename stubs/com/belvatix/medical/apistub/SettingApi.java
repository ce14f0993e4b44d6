// Part of the API stand-in (ApiServer): app settings and configuration — startup advertisement,
// version check, customer-service config, product info, strip permissions, banners, setting values, feedback.
package com.belvatix.medical.apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingApi implements ApiServer.Area {

	private Store store;

	@Override
	public void register(ApiServer s) {
		store = s.store;
		Table settings = store.table("setting", "setting_id");
		settings.insert(Reply.obj("setting_key", "kefu_img", "setting_value", "kefu.png"));
		settings.insert(Reply.obj("setting_key", "pailuan_img", "setting_value", "pailuan.png"));
		settings.insert(Reply.obj("setting_key", "doctor_img", "setting_value", "doctor.png"));
		Table banners = store.table("banner", "banner_id");
		banners.insert(Reply.obj("banner_title", "尿检小常识", "banner_img", "banner1.jpg", "banner_type", 1, "banner_content", "1"));
		banners.insert(Reply.obj("banner_title", "健康商城", "banner_img", "banner2.jpg", "banner_type", 2,
				"banner_content", "https://m.healthapp.example/shop/site/index"));
		Table ads = store.table("advertisement", "ad_id");
		ads.insert(Reply.obj("isshow", 1, "img", "https://image.healthapp.example/ad/start.jpg",
				"url", "https://m.healthapp.example/yaoqing/app/disease/list", "title", "健康检测季"));

		Table versions = store.table("version", "version_id");
		versions.insert(Reply.obj("system", "android", "version", "1.0.0", "version_number", 100,
				"version_url", "https://image.healthapp.example/app/medical.apk", "version_changelog", "", "version_must", 0));

		s.route("system/advertisement", false, r -> {
			List<Row> all = ads.all();
			return Reply.ok(all.isEmpty() ? Reply.obj("isshow", 0, "img", "", "url", "", "title", "") : all.get(all.size() - 1));
		});
		// the newest published version of the asking system
		s.route("version/getversion", false, r -> {
			Row newest = null;
			for (Row v : versions.all()) {
				if (r.str("system").equals(v.get("system")) && (newest == null || v.num("version_number") > newest.num("version_number"))) {
					newest = v;
				}
			}
			return newest == null ? Reply.fail("没有版本信息") : Reply.ok(newest);
		});
		s.route("setting/config", false, r -> Reply.ok(Reply.obj("kefu", Reply.obj("ndftype", 1, "ndfurl", "https://web.healthapp.example/question"))));
		s.route("setting/productinfo", false, r -> Reply.ok(Reply.obj("product_name", "尿液分析试纸条",
				"version", "4.1.6", "certificate_number", "械备20160001号")));
		s.route("setting/checkpermission", false, this::paperRights);
		s.route("setting/kefu", false, r -> {
			Row v = settings.first(x -> r.str("key").equals(x.get("setting_key")));
			return v == null ? Reply.fail("没有该设置") : Reply.ok(v.pick("setting_value"));
		});
		s.route("getbanner", false, r -> {
			List<Row> out = new ArrayList<>();
			for (Row b : banners.all()) {
				out.add(b.pick("banner_title", "banner_img", "banner_type", "banner_content"));
			}
			return Reply.ok(out);
		});
		s.route("feedback", true, this::feedback);
	}

	/** setting/checkpermission: which strips the user may use (1 = allowed); institutions get the professional ones too. */
	private Map<String, Object> paperRights(Req r) {
		Row u = r.user();
		int pro = u != null && u.num("mechanism") == 1 ? 1 : 0;
		return Reply.ok(Reply.obj("type_11", 1, "type_14", 1, "type_14_blue", pro, "type_14_orange", pro, "type_4_blue", 1,
				"type_14_green", pro, "type_Pregnancy", 1, "type_OV", 1));
	}

	private Map<String, Object> feedback(Req r) {
		if (!r.has("message")) {
			return Reply.fail("请输入反馈内容");
		}
		store.table("feedback", "feedback_id").insert(Reply.obj("user_id", r.user().num("user_id"),
				"message", r.str("message"), "created", FamilyApi.now()));
		return Reply.ok("", "感谢您的反馈");
	}
}
