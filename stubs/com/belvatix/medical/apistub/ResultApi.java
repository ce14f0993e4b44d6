// Part of the API stand-in (ApiServer): test projects and their items, check results (records) and
// their details, pictures, the user's notes on a record (extends), history per item, reports.
package com.belvatix.medical.apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultApi implements ApiServer.Area {

	/** project_id, name */
	private static final Object[][] PROJECTS = {{2, "14项尿检"}, {1, "11项尿检"}, {7, "4项尿检"}, {3, "早孕检测"}, {4, "排卵检测"}};
	/** category_id, name, unit, levels by strip index, how many first levels are normal */
	private static final Object[][] ITEMS = {
			{1, "白细胞", "cells/μL", new String[]{"-", "+-", "+", "++", "+++"}, 1},
			{2, "亚硝酸盐", "", new String[]{"-", "+"}, 1},
			{3, "尿胆原", "μmol/L", new String[]{"-", "+", "++", "+++"}, 1},
			{4, "蛋白质", "g/L", new String[]{"-", "+-", "+", "++", "+++"}, 1},
			{5, "酸碱度", "", new String[]{"5.0", "6.0", "6.5", "7.0", "7.5", "8.0", "9.0"}, 5},
			{6, "潜血", "cells/μL", new String[]{"-", "+-", "+", "++", "+++", "++++"}, 1},
			{7, "比重", "", new String[]{"1.000", "1.005", "1.010", "1.015", "1.020", "1.025", "1.030"}, 7},
			{8, "胆红素", "μmol/L", new String[]{"-", "+", "++", "+++"}, 1},
			{9, "维生素C", "mmol/L", new String[]{"-", "+-", "+", "++", "+++"}, 2},
			{10, "酮体", "mmol/L", new String[]{"-", "+-", "+", "++", "+++"}, 1},
			{11, "葡萄糖", "mmol/L", new String[]{"-", "+-", "+", "++", "+++", "++++"}, 1},
			{12, "肌酐", "mmol/L", new String[]{"0.9", "4.4", "8.8", "17.7", "26.5"}, 5},
			{13, "钙", "mmol/L", new String[]{"-", "+", "++"}, 1},
			{14, "微量白蛋白", "mg/L", new String[]{"10", "30", "80", "150"}, 2},
			{15, "黄体生成素", "", new String[]{"阴性", "弱阳性", "阳性"}, 3},
			{16, "人绒毛膜促性腺激素", "", new String[]{"阴性", "阳性"}, 2}};
	private static final String[] EXTENDS = {"color", "water_intake", "foam", "medicine", "mood", "eating_desc"};

	private Store store;

	@Override
	public void register(ApiServer s) {
		store = s.store;
		s.route("result/addres", true, this::addResult);
		s.route("result/addrecord", true, this::addRecord);
		s.route("result/pic", true, this::picture);
		s.route("result/longtest", true, r -> {
			r.user().set("longtest", r.user().num("longtest") + 1);
			return Reply.ok("");
		});
		s.route("result/recordlist", true, this::recordList);
		s.route("result/getlist", true, this::details);
		s.route("result/delete", true, this::delete);
		s.route("result/getextends", true, this::getExtends);
		s.route("result/addextends", true, this::addExtends);
		s.route("result/category", false, r -> Reply.ok(categories(r.num("project_id", 2))));
		s.route("result/catezixun", false, this::itemArticles);
		s.route("report/history", true, this::history);
		s.route("project/get", false, r -> {
			List<Row> out = new ArrayList<>();
			for (Object[] p : PROJECTS) {
				out.add(Reply.obj("project_id", p[0], "project_name", p[1]));
			}
			return Reply.ok(out);
		});
		s.route("share/shareresult", true, this::grade);
		// post4Doctor (BaseUrlPro): no doctors are assigned here, so the app's own customer service answers (type 2)
		s.route("resultforweb/getuserdoctor", false, r -> Reply.ok(Reply.obj("type", 2, "zydoctors", new ArrayList<>())));
	}

	static Table records(Store store) {
		return store.table("record", "record_id");
	}

	private static String projectName(int id) {
		for (Object[] p : PROJECTS) {
			if ((int) p[0] == id) {
				return (String) p[1];
			}
		}
		return "";
	}

	/** The items a project measures, in strip order. */
	private static int[] itemIds(int project) {
		switch (project) {
			case 1: return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
			case 7: return new int[]{4, 6, 5, 7};
			case 3: return new int[]{16};
			case 4: return new int[]{15};
			default: return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
		}
	}

	private static Object[] item(int id) {
		for (Object[] c : ITEMS) {
			if ((int) c[0] == id) {
				return c;
			}
		}
		return null;
	}

	private static String standard(Object[] c) {
		String[] levels = (String[]) c[3];
		int normal = (int) c[4];
		return normal == 1 ? levels[0] : levels[0] + "~" + levels[normal - 1];
	}

	private static List<Row> categories(int project) {
		List<Row> out = new ArrayList<>();
		for (int id : itemIds(project)) {
			Object[] c = item(id);
			out.add(Reply.obj("category_id", id, "category_cname", c[1], "category_desc", c[1] + "检测",
					"standard_value", standard(c), "unit", c[2]));
		}
		return out;
	}

	/** The caller's member named by family_id, or null. */
	private Row member(Req r) {
		Row m = store.families().get(r.num("family_id", 0));
		return m != null && m.num("user_id") == r.user().num("user_id") ? m : null;
	}

	private Row record(Req r) {
		Row x = records(store).get(r.num("record_id", 0));
		return x != null && x.num("user_id") == r.user().num("user_id") ? x : null;
	}

	private Row newRecord(Req r, Row m) {
		int project = r.num("project_id", 2);
		return records(store).insert(new Row().set("user_id", r.user().num("user_id")).set("family_id", m.num("family_id"))
				.set("project_id", project).set("project_name", projectName(project))
				.set("record_type", r.num("record_type", 0)).set("record_addtime", System.currentTimeMillis() / 1000)
				.set("record_status", 0).set("details", new ArrayList<Row>()).set("extends", null).set("pic", ""));
	}

	/** result/addres (JSON): data[] = {category_id, index}: the level read off each pad of the strip. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> addResult(Req r) {
		Row m = member(r);
		if (m == null) {
			return Reply.fail("成员不存在");
		}
		if (!(r.json instanceof Map) || !(((Map<String, Object>) r.json).get("data") instanceof List)) {
			return Reply.fail("数据错误");
		}
		Row rec = newRecord(r, m);
		List<Row> details = (List<Row>) rec.get("details");
		for (Object o : (List<Object>) ((Map<String, Object>) r.json).get("data")) {
			Map<String, Object> d = (Map<String, Object>) o;
			Object[] c = item(Integer.parseInt(String.valueOf(d.get("category_id"))));
			if (c == null) {
				continue;
			}
			String[] levels = (String[]) c[3];
			int index = Math.max(0, Math.min(levels.length - 1, Integer.parseInt(String.valueOf(d.get("index")))));
			int bad = index < (int) c[4] ? 0 : 1;
			details.add(Reply.obj("category_id", c[0], "cname", c[1], "detail_index", index, "record_detail_value", levels[index],
					"record_detail_status", bad, "detail_value_desc", bad == 0 ? "正常" : "异常",
					"category_desc", c[1] + "检测", "standard_value", standard(c), "unit", c[2]));
			if (bad == 1) {
				rec.set("record_status", 1);
			}
		}
		return Reply.ok(Reply.obj("record_id", rec.num("record_id")), "保存成功");
	}

	/** result/addrecord (JSON from the scan): the measured colour lines are kept as they came. */
	private Map<String, Object> addRecord(Req r) {
		Row m = member(r);
		if (m == null) {
			return Reply.fail("成员不存在");
		}
		Row rec = newRecord(r, m);
		rec.set("raw", ((Map<?, ?>) r.json).get("data"));
		return Reply.ok(Reply.obj("record_id", rec.num("record_id")), "保存成功");
	}

	private Map<String, Object> picture(Req r) {
		Row rec = record(r);
		if (rec == null) {
			return Reply.fail("记录不存在");
		}
		byte[] file = r.files.get("pic");
		rec.set("pic", file != null ? store.saveImage("result", file) : store.saveBase64Image("result", r.str("pic")));
		return Reply.ok(rec.str("pic"));
	}

	@SuppressWarnings("unchecked")
	private Row listRow(Row rec) {
		List<String> badNames = new ArrayList<>(), badValues = new ArrayList<>();
		for (Row d : (List<Row>) rec.get("details")) {
			if (d.num("record_detail_status") != 0) {
				badNames.add(d.str("cname"));
				badValues.add(d.str("record_detail_value"));
			}
		}
		return rec.pick("record_id", "record_status", "record_addtime", "project_id", "project_name", "record_type")
				.set("falsename", String.join(",", badNames)).set("falseval", String.join(",", badValues))
				.set("nocount", badNames.size()).set("noname", String.join(",", badNames))
				.set("extend", rec.get("extends"))
				.set("record_details", rec.get("details"));
	}

	private Map<String, Object> recordList(Req r) {
		Row m = member(r);
		if (m == null) {
			return Reply.fail("成员不存在");
		}
		int project = r.num("project_id", 0), type = r.num("record_type", -1), status = r.num("status", 2);
		List<Row> found = new ArrayList<>();
		for (Row rec : records(store).where(x -> x.num("family_id") == m.num("family_id"))) {
			if ((project == 0 || rec.num("project_id") == project) && (type < 0 || rec.num("record_type") == type)
					&& (status == 2 || rec.num("record_status") == status)) {
				found.add(0, listRow(rec)); // newest first
			}
		}
		int per = Math.max(1, r.num("perpage", found.size())), count = (found.size() + per - 1) / per;
		// a page past the end: the list asked without a status (CheckResultHistory4Fragment) gets the last page,
		// whose lower number ends it; the lists that filter by status read data null as their end
		int at = Math.max(1, r.num("page", 1));
		at = r.has("status") ? at : Math.min(at, Math.max(1, count));
		List<Row> page = new ArrayList<>(found.subList(Math.min(found.size(), (at - 1) * per), Math.min(found.size(), at * per)));
		if (page.isEmpty()) {
			return Reply.ok(null);
		}
		return Reply.ok(Reply.obj("page", at, "page_count", count, "resultlist", page, "records", page));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> details(Req r) {
		Row rec = record(r);
		if (rec == null) {
			return Reply.fail("记录不存在");
		}
		List<Row> details = (List<Row>) rec.get("details");
		String bad = listRow(rec).str("falsename");
		Row data = Reply.obj("project_id", rec.num("project_id"), "project_name", rec.str("project_name"),
				"linchuang", details.isEmpty() ? "暂无分析结果" : bad.isEmpty() ? "各项指标均在正常范围内" : bad + "异常",
				"jianyi", bad.isEmpty() ? "保持良好的生活习惯，定期检测" : "建议复查，必要时咨询医生",
				"print_type", 0, "print_url", "", "hasextends", rec.get("extends") == null ? 0 : 1,
				"extends", rec.get("extends") == null ? new Row() : rec.get("extends"), "resultlist", details);
		return Reply.ok(data);
	}

	private Map<String, Object> delete(Req r) {
		Row rec = record(r);
		if (rec == null) {
			return Reply.fail("记录不存在");
		}
		records(store).remove(rec.num("record_id"));
		return Reply.ok("", "删除成功");
	}

	private Map<String, Object> getExtends(Req r) {
		Row rec = record(r);
		if (rec == null) {
			return Reply.fail("记录不存在");
		}
		Row e = (Row) rec.get("extends");
		return Reply.ok(e != null ? e : Reply.obj("color", 0, "water_intake", 0, "foam", 0, "medicine", 0, "mood", 0, "eating_desc", ""));
	}

	private Map<String, Object> addExtends(Req r) {
		Row rec = record(r);
		if (rec == null) {
			return Reply.fail(2, "记录不存在");
		}
		Row e = new Row();
		boolean any = false;
		for (String k : EXTENDS) {
			boolean text = k.equals("eating_desc");
			e.put(k, text ? r.str(k) : r.num(k, 0));
			any |= text ? r.has(k) : r.num(k, 0) > 0;
		}
		if (!any) {
			return Reply.fail(1, "请填写数据");
		}
		rec.set("extends", e);
		return Reply.ok("", "提交成功");
	}

	/** report/history: one item's results over time for a member. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> history(Req r) {
		Row m = member(r);
		Object[] c = item(r.num("category_id", 0));
		if (m == null || c == null) {
			return Reply.fail("参数错误");
		}
		List<Row> found = new ArrayList<>();
		int good = 0, bad = 0;
		for (Row rec : records(store).where(x -> x.num("family_id") == m.num("family_id"))) {
			for (Row d : (List<Row>) rec.get("details")) {
				if (d.num("category_id") == (int) c[0]) {
					found.add(0, d.pick("record_detail_value", "record_detail_status", "detail_value_desc")
							.set("record_detail_created", rec.str("record_addtime")));
					if (d.num("record_detail_status") == 0) good++; else bad++;
				}
			}
		}
		return Reply.ok(Reply.obj("trueone", good, "falseone", bad, "standards", Reply.obj("standard_value", standard(c)),
				"result", r.page(found)));
	}

	private Map<String, Object> itemArticles(Req r) {
		List<Row> out = new ArrayList<>();
		for (Row a : NewsApi.articles(store).all()) {
			Object[] c = item(r.num("category_id", 0));
			if (c != null && (a.str("news_title").contains((String) c[1]) || a.str("news_content").contains((String) c[1]))) {
				out.add(Reply.obj("article_title", a.str("news_title"), "value_id", a.num("news_id"), "value_type", 1,
						"article_image", a.str("news_img")));
			}
		}
		return Reply.ok(Reply.obj("article_data", out));
	}

	/** share/shareresult: a health score for a record from its abnormal items, ranked among all records. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> grade(Req r) {
		Row rec = record(r);
		if (rec == null) {
			return Reply.fail("记录不存在");
		}
		int score = score(rec), below = 0, all = 0;
		for (Row x : records(store).all()) {
			all++;
			below += score(x) <= score ? 1 : 0;
		}
		int state = score >= 90 ? 0 : score >= 70 ? 1 : 2;
		return Reply.ok(Reply.obj("score", score, "rank", below * 100 / all + "%", "state", state,
				"desc", state == 0 ? "健康状况良好" : state == 1 ? "有少量指标异常" : "多项指标异常，建议就医"));
	}

	@SuppressWarnings("unchecked")
	private static int score(Row rec) {
		int bad = 0;
		for (Row d : (List<Row>) rec.get("details")) {
			bad += d.num("record_detail_status");
		}
		return Math.max(0, 100 - bad * 10);
	}
}
