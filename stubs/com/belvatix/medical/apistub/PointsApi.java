// Part of the API stand-in (ApiServer): points and tasks, daily sign-in (make-up cards, ranking,
// knowledge cards), coupons and their exchange for points, delivery addresses.
package com.belvatix.medical.apistub;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class PointsApi implements ApiServer.Area {

	/** point_rule_sign, name, points, daily (1) or once (0) */
	private static final Object[][] RULES = {
			{1, "每日签到", 5, 1}, {4, "阅读分享资讯", 2, 1}, {5, "分享健康指数", 2, 1}, {17, "发表帖子", 5, 1}, {18, "完成一次检测", 10, 1},
			{19, "评论帖子", 2, 1}, {20, "点赞帖子", 1, 1},
			{8, "添加家人", 10, 0}, {9, "完善资料", 10, 0}, {27, "填写健康问卷", 10, 0}, {28, "完善健康信息", 10, 0}};

	/** Names of the administrative area codes (province, city, district) that addresses carry. */
	private static final Map<String, String> AREAS = new HashMap<>();

	static {
		for (String area : ("110000北京市 110100北京市 110101东城区 110102西城区 110105朝阳区 110108海淀区 310000上海市 310100上海市 "
				+ "310101黄浦区 310104徐汇区 310115浦东新区 320000江苏省 320100南京市 320102玄武区 320106鼓楼区 320500苏州市 "
				+ "320505虎丘区 320508姑苏区 330000浙江省 330100杭州市 330102上城区 330106西湖区 440000广东省 440100广州市 "
				+ "440103荔湾区 440104越秀区 440106天河区 440300深圳市 440303罗湖区 440304福田区 440305南山区").split(" ")) {
			AREAS.put(area.substring(0, 6), area.substring(6));
		}
	}

	/** time_end of the coupons, in seconds as the app formats it: 2099-12-31 */
	private static final long END_2099 = LocalDate.of(2099, 12, 31).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();

	private Store store;

	@Override
	public void register(ApiServer s) {
		store = s.store;
		Table coupons = store.table("coupon_def", "id");
		coupons.insert(Reply.obj("activity_id", 1, "coupons_name", "试纸条5元代金券", "coupons_type", 1, "price", "5", "point", 50, "time_end", END_2099));
		coupons.insert(Reply.obj("activity_id", 1, "coupons_name", "试纸条10元代金券", "coupons_type", 1, "price", "10", "point", 100, "time_end", END_2099));
		coupons.insert(Reply.obj("activity_id", 2, "coupons_name", "新用户登录礼券", "coupons_type", 2, "price", "3", "point", 0, "time_end", END_2099));

		s.route("point/add", true, this::addPoints);
		s.route("point/signin", true, r -> {
			Row u = r.user();
			return Reply.ok(Reply.obj("signstate", signedToday(u) ? 1 : 0, "sign_in_days", streak(u), "userpoint", u.str("points")));
		});
		s.route("getpoint", true, r -> Reply.ok(r.user().str("points")));
		s.route("family/index", true, this::mine);
		s.route("family/usertask", true, this::tasks);
		s.route("signin/index", true, this::signInfo);
		s.route("signin/buqian", true, this::makeUp);
		s.route("cards/inviteshare", true, this::shareForCard);
		s.route("signin/rank", true, this::rank);
		s.route("signin/card", true, this::knowledgeCards);
		s.route("signin/giftjoin", true, r -> {
			// gift_notice 0 = the gift notice has not been shown yet
			int seen = r.user().num("gift_seen");
			r.user().set("gift_seen", 1);
			return Reply.ok(Reply.obj("gift_notice", seen));
		});
		s.route("signin/sharenews", true, r -> award(r.user(), 4));
		s.route("loginvou", true, this::loginVoucher);
		s.route("getcoupons", true, this::myCoupons);
		s.route("coupons/exchange", true, r -> Reply.ok(coupons.where(c -> c.num("point") > 0)));
		s.route("coupons/changevou", true, this::exchange);
		s.route("voucher/share", true, this::loginVoucher);
		s.route("address/getlist", true, this::addresses);
		s.route("address/addone", true, r -> saveAddress(r, null));
		s.route("address/editone", true, r -> saveAddress(r, address(r, "id")));
		s.route("address/deleteone", true, this::deleteAddress);
		s.route("address/setdefault", true, this::defaultAddress);
	}

	@SuppressWarnings("unchecked")
	private static TreeSet<String> signDays(Row u) {
		if (!(u.get("sign_days") instanceof TreeSet)) {
			u.put("sign_days", new TreeSet<String>());
		}
		return (TreeSet<String>) u.get("sign_days");
	}

	@SuppressWarnings("unchecked")
	private static TreeSet<String> madeUp(Row u) {
		if (!(u.get("made_up_days") instanceof TreeSet)) {
			u.put("made_up_days", new TreeSet<String>());
		}
		return (TreeSet<String>) u.get("made_up_days");
	}

	static boolean signedToday(Row u) {
		return signDays(u).contains(LocalDate.now().toString());
	}

	/** Days signed in a row up to today (or yesterday when today is still open). */
	static int streak(Row u) {
		LocalDate d = LocalDate.now();
		if (!signDays(u).contains(d.toString())) {
			d = d.minusDays(1);
		}
		int n = 0;
		while (signDays(u).contains(d.toString())) {
			n++;
			d = d.minusDays(1);
		}
		return n;
	}

	private static Object[] rule(int sign) {
		for (Object[] r : RULES) {
			if ((int) r[0] == sign) {
				return r;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<String> done(Row u) {
		if (!(u.get("tasks_done") instanceof List)) {
			u.put("tasks_done", new ArrayList<String>());
		}
		return (List<String>) u.get("tasks_done");
	}

	/** The key under which a finished task is remembered: per day for daily tasks. */
	private static String doneKey(Object[] rule) {
		return rule[0] + ((int) rule[3] == 1 ? "@" + LocalDate.now() : "");
	}

	static void addPoints(Store store, Row u, int points, String why) {
		u.set("points", u.num("points") + points).set("points_all", u.num("points_all") + points);
		NewsApi.push(store, u.num("user_id"), "system", "积分到账", why + "，获得" + points + "积分", "", "", 3);
	}

	private Map<String, Object> award(Row u, int sign) {
		Object[] rule = rule(sign);
		if (rule == null) {
			return Reply.fail("没有该任务");
		}
		if (done(u).contains(doneKey(rule))) {
			return Reply.fail((int) rule[3] == 1 ? "今天已经完成过了" : "该任务已完成");
		}
		if (sign == 8 && FamilyApi.members(store, u, 0).size() < 2) {
			return Reply.fail("请先添加家人");
		}
		done(u).add(doneKey(rule));
		if (sign == 1) {
			signDays(u).add(LocalDate.now().toString());
		}
		addPoints(store, u, (int) rule[2], (String) rule[1]);
		return Reply.ok(Reply.obj("allpoint", u.str("points"), "addpoint", rule[2], "signinday", streak(u)), "获得" + rule[2] + "积分");
	}

	private Map<String, Object> addPoints(Req r) {
		return award(r.user(), r.num("type", 0));
	}

	/** A level every 100 points collected. */
	private static int level(Row u) {
		return 1 + u.num("points_all") / 100;
	}

	private Map<String, Object> mine(Req r) {
		Row u = r.user();
		Row self = FamilyApi.self(store, u);
		return Reply.ok(Reply.obj("signstate", signedToday(u) ? 1 : 0, "signinday", streak(u), "points", u.str("points"),
				"points_all", u.num("points_all"), "level", level(u), "family_headimgurl", self.str("family_headimgurl"),
				"family_name", self.str("family_name"), "family_birth", self.str("family_birth"), "family_sex", self.num("family_sex"),
				"email", u.str("user_email")));
	}

	private Map<String, Object> tasks(Req r) {
		Row u = r.user();
		List<Row> daily = new ArrayList<>(), once = new ArrayList<>();
		for (Object[] rule : RULES) {
			Row t = Reply.obj("point_rule_sign", rule[0], "point_rule_name", rule[1], "point_rule_value", rule[2],
					"point_rule_icon", "task_" + rule[0] + ".png", "hasdo", done(u).contains(doneKey(rule)) ? 1 : 0);
			((int) rule[3] == 1 ? daily : once).add(t);
		}
		return Reply.ok(Reply.obj("signin_day", Reply.obj("userpoint", u.str("points"), "signinday", streak(u)),
				"day_user_task", daily, "new_user_task", once));
	}

	private Map<String, Object> signInfo(Req r) {
		Row u = r.user();
		// the 7 days before today, the days that can be made up: 0 signed, 1 made up with a card, 2 missed
		List<Row> week = new ArrayList<>();
		for (int i = 7; i >= 1; i--) {
			String d = LocalDate.now().minusDays(i).toString();
			week.add(Reply.obj("date", d, "status", !signDays(u).contains(d) ? 2 : madeUp(u).contains(d) ? 1 : 0));
		}
		String year = String.valueOf(LocalDate.now().getYear());
		int inYear = 0;
		for (String d : signDays(u)) {
			inYear += d.startsWith(year) ? 1 : 0;
		}
		return Reply.ok(Reply.obj("qiandao_day", week, "lianxu_qiandao", streak(u), "year_qiandao", inYear,
				"leiji_qiandao", signDays(u).size(), "universal_card_number", u.num("cards"),
				"rules_qiandao", "每日签到得5积分；漏签可用万能卡补签最近7天", "card_qiandao", "card_" + LocalDate.now() + ".jpg",
				"signin", signedToday(u) ? 1 : 2));
	}

	private Map<String, Object> makeUp(Req r) {
		Row u = r.user();
		LocalDate d;
		try {
			d = LocalDate.parse(r.str("date"));
		} catch (Exception e) {
			return Reply.fail("日期错误");
		}
		if (!d.isBefore(LocalDate.now()) || d.isBefore(LocalDate.now().minusDays(7))) {
			return Reply.fail("只能补签最近7天");
		}
		if (signDays(u).contains(d.toString())) {
			return Reply.fail("该日已签到");
		}
		if (u.num("cards") <= 0) {
			return Reply.fail("万能卡不足，分享可获得万能卡");
		}
		u.set("cards", u.num("cards") - 1);
		signDays(u).add(d.toString());
		madeUp(u).add(d.toString());
		return Reply.ok("", "补签成功");
	}

	/** cards/inviteshare: sharing earns one make-up card a day. */
	private Map<String, Object> shareForCard(Req r) {
		Row u = r.user();
		String today = LocalDate.now().toString();
		if (today.equals(u.get("card_day"))) {
			return Reply.fail("今天已领取过万能卡");
		}
		u.set("card_day", today).set("cards", u.num("cards") + 1);
		return Reply.ok(Reply.obj("universal_card_number", u.num("cards")), "获得一张万能卡");
	}

	/** signin/rank: type 1 = days in a row, 2 = days this year, 3 = days in all. */
	private Map<String, Object> rank(Req r) {
		int type = r.num("type", 1);
		List<Row> users = store.users().all();
		users.sort((a, b) -> Integer.compare(rankValue(b, type), rankValue(a, type)));
		List<Row> out = new ArrayList<>();
		for (int i = 0; i < users.size() && i < 50; i++) {
			out.add(Reply.obj("rank", i + 1, "nickname", users.get(i).str("user_nickname"), "signin_days", rankValue(users.get(i), type)));
		}
		return Reply.ok(out);
	}

	private static int rankValue(Row u, int type) {
		if (type == 1) {
			return streak(u);
		}
		String year = String.valueOf(LocalDate.now().getYear());
		return type == 2 ? (int) signDays(u).stream().filter(d -> d.startsWith(year)).count() : signDays(u).size();
	}

	/** signin/card: one knowledge card per day signed in, newest first. */
	private Map<String, Object> knowledgeCards(Req r) {
		List<Row> out = new ArrayList<>();
		for (String d : signDays(r.user()).descendingSet()) {
			out.add(Reply.obj("date", d, "card_imgpath", "card_" + d + ".jpg"));
		}
		List<Row> page = r.page(out);
		return Reply.ok(page.isEmpty() ? null : page);
	}

	private Table myCouponTable() {
		return store.table("coupon", "id");
	}

	private Row giveCoupon(Row u, Row def) {
		Row c = new Row();
		c.putAll(def);
		c.set("coupon_def", def.num("id")).set("user_id", u.num("user_id")).set("coupons_state", 1);
		return myCouponTable().insert(c);
	}

	/** loginvou: the one-time login gift coupon; is_receive 0 = given just now. */
	private Map<String, Object> loginVoucher(Req r) {
		Row u = r.user();
		if (u.num("login_gift") == 1) {
			return Reply.ok(Reply.obj("is_receive", 1), "已领取过登录礼券");
		}
		Row gift = store.table("coupon_def", "id").first(c -> c.num("activity_id") == 2);
		giveCoupon(u, gift);
		u.set("login_gift", 1);
		return Reply.ok(Reply.obj("is_receive", 0), "恭喜获得" + gift.str("coupons_name"));
	}

	/** getcoupons: status 1 unused, 2 used, 3 expired. */
	private Map<String, Object> myCoupons(Req r) {
		int state = r.num("status", 1);
		long now = System.currentTimeMillis() / 1000;
		List<Row> out = new ArrayList<>();
		for (Row c : myCouponTable().where(c -> c.num("user_id") == r.user().num("user_id"))) {
			int s = c.num("coupons_state") == 1 && ((Number) c.get("time_end")).longValue() < now ? 3 : c.num("coupons_state");
			if (s == state) {
				Row j = new Row();
				j.putAll(c);
				out.add(j.set("coupons_state", s));
			}
		}
		return Reply.ok(out);
	}

	private Map<String, Object> exchange(Req r) {
		Row u = r.user();
		Row def = store.table("coupon_def", "id").get(r.num("voucher_id", 0));
		if (def == null || def.num("point") <= 0) {
			return Reply.fail("该券不可兑换");
		}
		if (u.num("points") < def.num("point")) {
			return Reply.fail("积分不足");
		}
		u.set("points", u.num("points") - def.num("point"));
		giveCoupon(u, def);
		return Reply.ok(Reply.obj("allpoint", u.str("points")), "兑换成功");
	}

	private Table addressTable() {
		return store.table("address", "address_id");
	}

	private Row address(Req r, String key) {
		Row a = addressTable().get(r.num(key, 0));
		return a != null && a.num("user_id") == r.user().num("user_id") ? a : null;
	}

	private Map<String, Object> addresses(Req r) {
		List<Row> out = new ArrayList<>();
		for (Row a : addressTable().where(a -> a.num("user_id") == r.user().num("user_id"))) {
			Row j = new Row();
			j.putAll(a);
			if (a.num("address_default") == 1) {
				out.add(0, j);
			} else {
				out.add(j);
			}
		}
		return Reply.ok(out);
	}

	private Map<String, Object> saveAddress(Req r, Row a) {
		if (a == null && r.has("id")) {
			return Reply.fail("地址不存在");
		}
		if (!r.has("name") || !r.has("address") || !r.str("mobile").matches("1\\d{10}") || !AREAS.containsKey(r.str("district_id"))) {
			return Reply.fail("请填写完整的收货信息");
		}
		boolean first = a == null && addressTable().where(x -> x.num("user_id") == r.user().num("user_id")).isEmpty();
		if (a == null) {
			a = addressTable().insert(Reply.obj("user_id", r.user().num("user_id"), "address_default", first ? 1 : 0));
		}
		a.set("address_name", r.str("name")).set("address_mobile", r.str("mobile")).set("address_detail", r.str("address"))
				.set("province_id", r.num("province_id", 0)).set("city_id", r.num("city_id", 0)).set("district_id", r.num("district_id", 0))
				.set("provincename", AREAS.get(r.str("province_id"))).set("cityname", AREAS.get(r.str("city_id")))
				.set("districtname", AREAS.get(r.str("district_id")));
		return Reply.ok(Reply.obj("address_id", a.num("address_id")), "保存成功");
	}

	private Map<String, Object> deleteAddress(Req r) {
		Row a = address(r, "address_id");
		if (a == null) {
			return Reply.fail("地址不存在");
		}
		addressTable().remove(a.num("address_id"));
		return Reply.ok("", "删除成功");
	}

	private Map<String, Object> defaultAddress(Req r) {
		Row a = address(r, "id");
		if (a == null) {
			return Reply.fail("地址不存在");
		}
		for (Row o : addressTable().where(o -> o.num("user_id") == a.num("user_id"))) {
			o.set("address_default", o == a ? 1 : 0);
		}
		return Reply.ok("", "设置成功");
	}
}
