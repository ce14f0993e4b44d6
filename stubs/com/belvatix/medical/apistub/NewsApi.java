// Part of the API stand-in (ApiServer): health articles (news), favourites of articles, help
// articles, and the user's messages (system, member, community, activity).
package com.belvatix.medical.apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsApi implements ApiServer.Area {

	private Store store;

	@Override
	public void register(ApiServer s) {
		store = s.store;
		Table types = store.table("news_type", "news_type_id");
		types.insert(Reply.obj("news_type_name", "健康知识"));
		types.insert(Reply.obj("news_type_name", "视频课堂"));
		Table news = articles(store);
		long t = System.currentTimeMillis() / 1000;
		news.insert(article(1, 0, "尿液颜色说明了什么", "尿液颜色与饮水量、饮食和药物有关，持续的深色尿应复查。", t - 86400 * 3));
		news.insert(article(1, 0, "尿蛋白阳性怎么办", "尿蛋白阳性可能与剧烈运动、发热有关，持续阳性需就医检查肾功能。", t - 86400 * 2));
		news.insert(article(1, 0, "潜血与饮食", "月经期、剧烈运动后潜血可能出现假阳性，建议避开后复测。", t - 86400));
		news.insert(article(2, 1, "试纸条检测步骤", "取中段尿，试纸浸入两秒后取出，按提示拍照。", t).set("news_video_url", "https://video.healthapp.example/steps.mp4"));
		Table help = store.table("help", "help_id");
		help.insert(Reply.obj("help_title", "如何进行尿液检测", "help_content", "打开检测页面，按提示放置试纸条并拍照。", "hot", 1));
		help.insert(Reply.obj("help_title", "如何添加家庭成员", "help_content", "在“我的成员”中点击添加，填写成员信息。", "hot", 1));
		help.insert(Reply.obj("help_title", "忘记密码怎么办", "help_content", "在登录页点击“忘记密码”，用短信验证码重设。", "hot", 0));
		for (Row h : help.all()) {
			h.set("help_img", "").set("help_created", t).set("help_source", "帮助中心");
		}
		push(store, 0, "active", "春季健康检测活动", "检测即可领取积分奖励", "activity1.jpg", "1", 5);
		push(store, 0, "member", "新人优惠券已到账", "注册即送优惠券，可在我的优惠券中查看", "", "", 4);

		s.route("news/gettype", false, r -> Reply.ok(types.all()));
		s.route("news/getnews", false, this::newsList);
		s.route("news/getdetails", false, this::newsDetails);
		s.route("favorite/collectnews", true, this::collect);
		s.route("favorite/cancelnews", true, this::cancelFavourite);
		s.route("favorite/information", true, this::favouriteNews);
		s.route("help/gethelp", false, r -> Reply.ok(r.page(help.all())));
		s.route("help/hothelp", false, r -> Reply.ok(Reply.obj("data", help.where(h -> h.num("hot") == 1))));
		s.route("help/details", false, r -> {
			Row h = help.get(r.num("help_id", 0));
			return h == null ? Reply.fail("内容不存在") : Reply.ok(h);
		});
		s.route("message/all", true, r -> messages(r, null));
		s.route("message/system", true, r -> messages(r, "system"));
		s.route("message/member", true, r -> messages(r, "member"));
		s.route("message/page", true, r -> messages(r, "page"));
		s.route("message/active", true, r -> messages(r, "active"));
	}

	static Table articles(Store store) {
		return store.table("news", "news_id");
	}

	private static Row article(int type, int kind, String title, String content, long created) {
		return Reply.obj("news_type_id", type, "news_type", kind, "news_title", title, "news_content", "<p>" + content + "</p>",
				"news_img", "news" + (int) (created % 7) + ".jpg", "news_created", created, "news_source", "健康学堂",
				"news_video_url", "", "news_live_starttime", "", "news_live_endtime", "", "news_live_status", 0,
				"news_live_url", "", "news_live_second", 0);
	}

	static Table favourites(Store store) {
		return store.table("favorite", "favorite_id");
	}

	/** push_type by message type: where a tap on an activity message leads (JPushReceiver.Type4Msg reads the text). */
	private static final String[] PUSH_TYPES = {"", "order", "goods", "coins", "coupon", "news", "posts", "url"};

	/**
	 * A message to one user (0 = everyone): kind system/member/page/active; type tells the app where a tap leads
	 * (1 order, 2 goods, 3 points, 4 coupon, 5 article, 6 post, 7 link; value = the id or link).
	 */
	static void push(Store store, int userId, String kind, String title, String content, String image, String value, int type) {
		store.table("message", "message_id").insert(Reply.obj("user_id", userId, "kind", kind, "title", title, "content", content,
				"image", image, "value", value, "type", type, "created", System.currentTimeMillis() / 1000, "time", FamilyApi.now()));
	}

	private Map<String, Object> newsList(Req r) {
		int type = r.num("news_type_id", 0);
		List<Row> found = new ArrayList<>();
		for (Row a : articles(store).all()) {
			if (type == 0 || a.num("news_type_id") == type) {
				found.add(0, a);
			}
		}
		return Reply.ok(r.page(found));
	}

	private int favouriteOf(Row user, String key, int id) {
		if (user == null) {
			return 0;
		}
		Row f = favourites(store).first(x -> x.num("user_id") == user.num("user_id") && x.num(key) == id);
		return f == null ? 0 : f.num("favorite_id");
	}

	private Map<String, Object> newsDetails(Req r) {
		Row a = articles(store).get(r.num("news_id", 0));
		if (a == null) {
			return Reply.fail("文章不存在");
		}
		Row d = new Row();
		d.putAll(a);
		return Reply.ok(d.set("favorite_id", favouriteOf(r.user(), "news_id", a.num("news_id"))));
	}

	private Map<String, Object> collect(Req r) {
		int id = r.num("news_id", 0);
		if (articles(store).get(id) == null) {
			return Reply.fail("文章不存在");
		}
		int f = favouriteOf(r.user(), "news_id", id);
		if (f == 0) {
			f = favourites(store).insert(Reply.obj("user_id", r.user().num("user_id"), "family_id", r.num("family_id", 0),
					"news_id", id, "posts_id", 0)).num("favorite_id");
		}
		return Reply.ok(f, "收藏成功");
	}

	/** favorite/cancelnews: drops a favourite (article or post). */
	private Map<String, Object> cancelFavourite(Req r) {
		Row f = favourites(store).get(r.num("favorite_id", 0));
		if (f == null || f.num("user_id") != r.user().num("user_id")) {
			return Reply.fail("收藏不存在");
		}
		favourites(store).remove(f.num("favorite_id"));
		return Reply.ok("", "已取消收藏");
	}

	private Map<String, Object> favouriteNews(Req r) {
		List<Row> out = new ArrayList<>();
		for (Row f : favourites(store).where(x -> x.num("user_id") == r.user().num("user_id") && x.num("news_id") > 0)) {
			Row a = articles(store).get(f.num("news_id"));
			if (a != null) {
				out.add(0, a.pick("news_id", "news_title", "news_img", "news_created", "news_source").set("favorite_id", f.num("favorite_id")));
			}
		}
		return Reply.ok(r.page(out));
	}

	private Map<String, Object> messages(Req r, String kind) {
		int uid = r.user().num("user_id");
		List<Row> out = new ArrayList<>();
		for (Row m : store.table("message", "message_id").where(x -> (x.num("user_id") == 0 || x.num("user_id") == uid)
				&& (kind == null || kind.equals(x.get("kind"))))) {
			out.add(0, Reply.obj(
					"message_title", m.get("title"), "message_data", m.get("content"), "message_image", m.get("image"), "img", m.get("image"),
					"message_value", m.get("value"), "message_created", m.get("created"),
					// the member list numbers its own types: 1 order, 2 coupon
					"message_type", "member".equals(kind) && m.num("type") == 4 ? 2 : m.get("type"), "message_show", m.str("image").isEmpty() ? 1 : 2,
					"push_title", m.get("title"), "push_content", m.get("content"), "push_createtime", m.get("time"), "push_data", m.get("value"),
					"push_type", PUSH_TYPES[m.num("type")], "posts_pic", m.get("image"),
					"activity_name", m.get("title"), "activity_desc", m.get("content"), "activity_img", m.get("image"), "goods_detail_url", ""));
		}
		List<Row> page = r.page(out);
		return Reply.ok(page.isEmpty() && "page".equals(kind) ? null : page);
	}
}
