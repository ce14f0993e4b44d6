// Part of the API stand-in (ApiServer): test reminders (testremind/*) and the disease self-check
// (people groups, their diseases, and a member's results for a disease's items).
package com.belvatix.medical.apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemindApi implements ApiServer.Area {

	/** disease_id, people_id, name, the items (category ids) it watches */
	private static final Object[][] DISEASES = {
			{1, 12, "糖尿病", new int[]{10, 8}}, {2, 12, "肾炎", new int[]{4, 6}},
			{3, 13, "尿路感染", new int[]{1, 2}}, {4, 13, "肝胆疾病", new int[]{3, 9}}};
	/** people_id, name (12 is the group the app shows first) */
	private static final Object[][] PEOPLE = {{12, "慢病人群"}, {13, "女性人群"}};
	private static final long THREE_DAYS = 3 * 24 * 3600;

	private Store store;

	@Override
	public void register(ApiServer s) {
		store = s.store;
		s.route("testremind/list", true, this::list);
		s.route("testremind/add", true, r -> save(r, null));
		s.route("testremind/edit", true, r -> save(r, remind(r)));
		s.route("testremind/del", true, r -> {
			Row m = remind(r);
			if (m == null) {
				return Reply.fail("提醒不存在");
			}
			reminds().remove(m.num("remind_id"));
			return Reply.ok("", "删除成功");
		});
		s.route("testremind/toggle", true, this::toggle);
		s.route("people/getpeople", true, this::people);
		s.route("disease/peodisease", true, this::diseases);
		s.route("disease/scdisease", true, r -> disease(r, r.num("disease_id", 0)));
		s.route("disease/jkdisease", true, r -> disease(r, firstDiseaseOf(r.num("people_id", 0))));
	}

	private Table reminds() {
		return store.table("remind", "remind_id");
	}

	private Row remind(Req r) {
		Row m = reminds().get(r.num("remind_id", 0));
		return m != null && m.num("user_id") == r.user().num("user_id") ? m : null;
	}

	private Map<String, Object> list(Req r) {
		Row u = r.user();
		List<Row> out = new ArrayList<>();
		for (Row m : reminds().where(m -> m.num("user_id") == u.num("user_id"))) {
			out.add(m.pick("remind_id", "remind_time", "remind_value", "remind_status", "remind_type"));
		}
		return Reply.ok(Reply.obj("pailuan_push", u.num("pailuan_push"), "jiance_push", u.num("jiance_push"), "remind_data", out));
	}

	private Map<String, Object> save(Req r, Row m) {
		if (m == null && r.has("remind_id")) {
			return Reply.fail("提醒不存在");
		}
		if (!r.str("remind_time").matches("\\d{1,2}:\\d{2}")) {
			return Reply.fail("请选择提醒时间");
		}
		if (m == null) {
			m = reminds().insert(Reply.obj("user_id", r.user().num("user_id"), "remind_status", 0));
		}
		m.set("remind_time", r.str("remind_time")).set("remind_value", r.str("remind_value")).set("remind_type", r.num("remind_type", 1));
		return Reply.ok(Reply.obj("remind_id", m.num("remind_id")), "保存成功");
	}

	/** set_type 1 = ovulation pushes, 2 = test pushes, 0 = one reminder; set_value 0 = on, 1 = off. */
	private Map<String, Object> toggle(Req r) {
		int value = r.num("set_value", -1);
		if (value != 0 && value != 1) {
			return Reply.fail("参数错误");
		}
		switch (r.num("set_type", -1)) {
			case 0:
				Row m = remind(r);
				if (m == null) {
					return Reply.fail("提醒不存在");
				}
				m.set("remind_status", value);
				break;
			case 1:
				r.user().set("pailuan_push", value);
				break;
			case 2:
				r.user().set("jiance_push", value);
				break;
			default:
				return Reply.fail("参数错误");
		}
		return Reply.ok("", "设置成功");
	}

	private static int firstDiseaseOf(int people) {
		for (Object[] d : DISEASES) {
			if ((int) d[1] == people) {
				return (int) d[0];
			}
		}
		return 0;
	}

	/** Results of the member (family_id, else the user's default member) for these items, newest first. */
	@SuppressWarnings("unchecked")
	private List<Row> results(Req r, int item) {
		Row def = store.families().first(m -> m.num("user_id") == r.user().num("user_id") && m.num("family_default") == 1);
		int family = r.num("family_id", def == null ? 0 : def.num("family_id"));
		List<Row> out = new ArrayList<>();
		for (Row rec : ResultApi.records(store).where(x -> x.num("family_id") == family && x.num("user_id") == r.user().num("user_id"))) {
			for (Row d : (List<Row>) rec.get("details")) {
				if (d.num("category_id") == item) {
					out.add(0, d.pick("record_detail_value", "record_detail_status", "detail_value_desc", "detail_index",
							"cname", "category_desc", "standard_value").set("record_detail_created", rec.get("record_addtime")));
				}
			}
		}
		return out;
	}

	/** Screening needs at least 2 tests of the disease's first item in the last 3 days. */
	private boolean screened(Req r, Object[] disease) {
		int n = 0;
		for (Row x : results(r, ((int[]) disease[3])[0])) {
			n += x.num("record_detail_created") > System.currentTimeMillis() / 1000 - THREE_DAYS ? 1 : 0;
		}
		return n >= 2;
	}

	/** A group is being monitored (is_detected 1) once one of its diseases could be screened for the member. */
	private Map<String, Object> people(Req r) {
		List<Row> out = new ArrayList<>();
		for (Object[] p : PEOPLE) {
			int detected = 0;
			for (Object[] d : DISEASES) {
				detected |= (int) d[1] == (int) p[0] && screened(r, d) ? 1 : 0;
			}
			out.add(Reply.obj("people_id", p[0], "people_name", p[1], "is_detected", detected, "disease_desc", p[1] + "常见疾病监测"));
		}
		return Reply.ok(out);
	}

	private Map<String, Object> diseases(Req r) {
		int people = r.num("people_id", 0);
		List<Row> out = new ArrayList<>();
		for (Object[] d : DISEASES) {
			if (people == 0 || (int) d[1] == people) {
				out.add(Reply.obj("disease_id", d[0], "disease_name", d[2], "disease_intro", d[2] + "相关指标监测",
						"disease_desc", d[2] + "相关指标监测", "done", screened(r, d) ? 1 : -1));
			}
		}
		return Reply.ok(out);
	}

	private Map<String, Object> disease(Req r, int id) {
		Object[] disease = null;
		for (Object[] d : DISEASES) {
			if ((int) d[0] == id) {
				disease = d;
			}
		}
		if (disease == null) {
			return Reply.fail("没有该疾病");
		}
		List<Row> cates = new ArrayList<>();
		int bad = 0;
		for (int item : (int[]) disease[3]) {
			List<Row> res = results(r, item);
			int f = 0;
			for (Row x : res) {
				f += x.num("record_detail_status") != 0 ? 1 : 0;
			}
			bad += f;
			List<Row> detail = new ArrayList<>();
			for (Row x : res) {
				detail.add(Reply.obj("detail_index", x.num("detail_index"), "detail_value", x.str("record_detail_value")));
			}
			cates.add(Reply.obj("category_name", res.isEmpty() ? "" : res.get(0).str("cname"), "standard_value",
					res.isEmpty() ? "" : res.get(0).str("standard_value"), "category_desc", res.isEmpty() ? "" : res.get(0).str("category_desc"),
					"false_count", f, "true_count", res.size() - f, "testdata", res, "detaildata", detail));
		}
		return Reply.ok(Reply.obj("result", bad == 0 ? "相关指标未见异常" : "有" + bad + "次相关指标异常，建议就医检查", "catedata", cates));
	}
}
