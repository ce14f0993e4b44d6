// Part of the API stand-in (ApiServer): family members (personal side) and institution members
// (institutional side, mechanism=1), the default member, user codes and sample barcodes.
package com.belvatix.medical.apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FamilyApi implements ApiServer.Area {

	private Store store;

	@Override
	public void register(ApiServer s) {
		store = s.store;
		s.route("family/getfamily", true, r -> Reply.ok(list(members(store, r.user(), 0))));
		s.route("family/getmechanismlist", true, this::mechanismList);
		s.route("family/mechanisminfo", true, this::mechanismInfo);
		s.route("family/addone", true, this::add);
		s.route("family/editone", true, this::edit);
		s.route("family/delone", true, this::delete);
		s.route("family/setdefalut", true, this::setDefault);
		s.route("family/getone", true, r -> member(r) == null ? Reply.fail("成员不存在") : Reply.ok(json(store, member(r))));
		s.route("account/details", true, this::details);
		s.route("barcode/valid", true, this::barcodeValid);
		s.route("barcode/codeinfo", true, this::codeInfo);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Row addMember(Store store, Row user, int mechanism, Row fields) {
		Row m = new Row().set("user_id", user.num("user_id")).set("mechanism", mechanism)
				.set("family_name", "").set("family_mobile", "").set("family_birth", "0000-00-00").set("family_sex", 2)
				.set("family_height", "").set("family_weight", "").set("family_headimgurl", "")
				.set("family_isuser", 0).set("family_default", 0).set("family_created", now())
				.set("bar_code", "").set("is_check", 0).set("content", "");
		m.putAll(fields);
		store.families().insert(m);
		m.set("app_user_id", mechanism == 1 ? m.num("family_id") : 0);
		if (m.num("family_default") == 1) {
			makeDefault(store, m);
		}
		return m;
	}

	static List<Row> members(Store store, Row user, int mechanism) {
		int uid = user.num("user_id");
		return store.families().where(m -> m.num("user_id") == uid && m.num("mechanism") == mechanism);
	}

	/** The user's own member on the personal side. */
	static Row self(Store store, Row user) {
		for (Row m : members(store, user, 0)) {
			if (m.num("family_isuser") == 1) {
				return m;
			}
		}
		return new Row();
	}

	static void makeDefault(Store store, Row m) {
		for (Row o : store.families().where(o -> o.num("user_id") == m.num("user_id") && o.num("mechanism") == m.num("mechanism"))) {
			o.set("family_default", o == m ? 1 : 0);
		}
	}

	/** The member as the app reads it, with its result counts (trueres normal, falseres abnormal, log_num all). */
	static Row json(Store store, Row m) {
		Row j = m.pick("family_id", "user_id", "app_user_id", "family_name", "family_mobile", "family_birth", "family_sex",
				"family_height", "family_weight", "family_headimgurl", "family_isuser", "family_default", "family_created",
				"is_check", "content");
		int fid = m.num("family_id");
		List<Row> recs = ResultApi.records(store).where(x -> x.num("family_id") == fid);
		int bad = 0;
		for (Row x : recs) {
			bad += x.num("record_status") != 0 ? 1 : 0;
		}
		j.set("trueres", recs.size() - bad).set("falseres", bad).set("log_num", recs.size())
				.set("app_id", m.num("mechanism") == 1 ? m.num("user_id") : 0);
		return j;
	}

	private List<Row> list(List<Row> members) {
		List<Row> out = new ArrayList<>();
		for (Row m : members) {
			out.add(json(store, m));
		}
		return out;
	}

	/** The member named by family_id (or app_user_id), if it is the caller's. */
	private Row member(Req r) {
		int fid = r.num("family_id", 0);
		Row m = fid > 0 ? store.families().get(fid) : store.families().first(x -> x.num("app_user_id") > 0 && x.num("app_user_id") == r.num("app_user_id", -1));
		return m != null && m.num("user_id") == r.user().num("user_id") ? m : null;
	}

	private Map<String, Object> mechanismList(Req r) {
		String key = r.str("keyword"), from = r.str("start_time"), to = r.str("end_time");
		int check = r.num("is_check", -1);
		List<Row> found = new ArrayList<>();
		for (Row m : members(store, r.user(), 1)) {
			String day = m.str("family_created").substring(0, 10);
			if ((key.isEmpty() || m.str("family_name").contains(key) || m.str("family_mobile").contains(key))
					&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
					&& (check < 0 || m.num("is_check") == check)) {
				found.add(m);
			}
		}
		List<Row> page = list(r.page(found));
		return Reply.ok(page.isEmpty() ? null : page);
	}

	private Map<String, Object> mechanismInfo(Req r) {
		Row u = r.user();
		return Reply.ok(Reply.obj("app_type", u.num("app_type"), "app_name", u.str("app_name"),
				"avatar", self(store, u).str("family_headimgurl"), "username", u.str("user_nickname"),
				"user_mobile", u.str("user_mobile")));
	}

	/** Writes the member fields the request carries; returns an error message or null. */
	private String fill(Req r, Row m) {
		if (r.params.containsKey("name")) {
			if (!r.has("name")) {
				return "请输入姓名";
			}
			m.set("family_name", r.str("name"));
		}
		if (r.has("mobile")) {
			if (!r.str("mobile").matches("1\\d{10}")) {
				return "手机号格式不正确";
			}
			m.set("family_mobile", r.str("mobile"));
		}
		if (r.has("birth")) {
			m.set("family_birth", r.str("birth"));
		}
		if (r.params.containsKey("sex")) {
			m.set("family_sex", r.num("sex", 2));
		}
		if (r.params.containsKey("height")) {
			m.set("family_height", r.str("height"));
		}
		if (r.params.containsKey("weight")) {
			m.set("family_weight", r.str("weight"));
		}
		if (r.has("headimgurl")) {
			m.set("family_headimgurl", store.saveBase64Image("avatar", r.str("headimgurl")));
		}
		if (r.has("bar_code")) {
			String err = barcodeError(r.str("bar_code"), m);
			if (err != null) {
				return err;
			}
			m.set("bar_code", r.str("bar_code"));
		}
		return null;
	}

	private String barcodeError(String code, Row owner) {
		if (!code.matches("[0-9A-Za-z]{4,32}")) {
			return "条码格式不正确";
		}
		Row used = store.families().first(m -> code.equals(m.get("bar_code")) && m != owner);
		return used != null ? "该条码已被使用" : null;
	}

	private Map<String, Object> add(Req r) {
		Row u = r.user();
		int mechanism = r.num("mechanism", 0) == 1 ? 1 : 0;
		if (!r.has("name")) {
			return Reply.fail("请输入姓名");
		}
		Row m = new Row();
		String err = fill(r, m);
		if (err != null) {
			return Reply.fail(err);
		}
		m = addMember(store, u, mechanism, m);
		if (members(store, u, mechanism).size() == 1) {
			makeDefault(store, m);
		}
		return Reply.ok(Reply.obj("log_num", 0, "family", json(store, m)), "添加成功");
	}

	private Map<String, Object> edit(Req r) {
		Row m = member(r);
		if (m == null) {
			return Reply.fail("成员不存在");
		}
		Row changed = new Row();
		changed.putAll(m);
		String err = fill(r, changed);
		if (err != null) {
			return Reply.fail(err);
		}
		m.putAll(changed);
		return Reply.ok(Reply.obj("family", json(store, m)), "修改成功");
	}

	private Map<String, Object> delete(Req r) {
		Row m = member(r);
		if (m == null) {
			return Reply.fail("成员不存在");
		}
		if (m.num("family_isuser") == 1) {
			return Reply.fail("不能删除本人");
		}
		store.families().remove(m.num("family_id"));
		if (m.num("family_default") == 1) {
			for (Row o : members(store, r.user(), m.num("mechanism"))) {
				makeDefault(store, o);
				break;
			}
		}
		return Reply.ok("", "删除成功");
	}

	private Map<String, Object> setDefault(Req r) {
		Row m = member(r);
		if (m == null) {
			return Reply.fail("成员不存在");
		}
		makeDefault(store, m);
		return Reply.ok(json(store, m), "设置成功");
	}

	private Map<String, Object> details(Req r) {
		Row m = member(r);
		if (m == null) {
			return Reply.fail("成员不存在");
		}
		Row j = json(store, m);
		return Reply.ok(Reply.obj("log_num", j.num("log_num"), "family", j,
				"bar_code_info", Reply.obj("content", m.str("bar_code"), "bar_code_info_id", m.str("bar_code").isEmpty() ? 0 : m.num("family_id"))));
	}

	private Map<String, Object> barcodeValid(Req r) {
		String err = barcodeError(r.str("bar_code"), null);
		return Reply.ok(Reply.obj("is_valid", err == null ? 1 : 0), err == null ? "条码可用" : err);
	}

	/** barcode/codeinfo: code = the content of a user's QR code (user_code of that user). */
	private Map<String, Object> codeInfo(Req r) {
		String code = r.str("code");
		Row other = store.users().first(u -> code.equals(u.get("user_code")));
		if (other == null) {
			return Reply.fail("无法识别的二维码");
		}
		// already a member of the caller's institution: a member with that user's mobile
		Row mine = store.families().first(m -> m.num("user_id") == r.user().num("user_id") && m.num("mechanism") == 1
				&& m.num("family_isuser") == 0 && other.str("user_mobile").equals(m.get("family_mobile")));
		Row family = mine != null ? json(store, mine) : json(store, self(store, other)).set("family_id", 0).set("app_user_id", 0);
		return Reply.ok(Reply.obj("bar_code_type", 1, "is_bind", mine != null ? 1 : 0, "content", code,
				"log_num", family.num("log_num"), "family", family));
	}
}
