// Part of the API stand-in (ApiServer): the community — circles and joining them, posts and their
// pictures, comments and replies, likes, favourites of posts, following users, the feeds.
package com.belvatix.medical.apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommunityApi implements ApiServer.Area {

	private Store store;

	@Override
	public void register(ApiServer s) {
		store = s.store;
		Table circles = circles();
		circles.insert(Reply.obj("circle_name", "尿检交流", "circle_pic", "circle1.png", "circle_type", 1));
		circles.insert(Reply.obj("circle_name", "备孕圈", "circle_pic", "circle2.png", "circle_type", 1));
		circles.insert(Reply.obj("circle_name", "慢病管理", "circle_pic", "circle3.png", "circle_type", 2));

		s.route("circleposts/circle", false, r -> Reply.ok(circleList(r)));
		s.route("circleposts/circle_new", false, r -> Reply.ok(circleList(r)));
		s.route("circlenew/gzcircles", true, this::joinCircle);
		s.route("circlenew/circleposts", false, this::circlePosts);
		s.route("circleposts/list", false, r -> feed(r, p -> true));
		s.route("circleposts/indexposts", false, r -> feed(r, p -> true));
		s.route("circlenew/index", false, r -> feed(r, p -> true));
		s.route("circlenew/friendposts", true, r -> feed(r, p -> follows(r.user().num("user_id"), p.num("user_id"))));
		s.route("circlenew/getmyposts", true, r -> wrapped(r, p -> p.num("user_id") == r.user().num("user_id")));
		s.route("guanzhu/posts", false, r -> wrapped(r, p -> p.num("user_id") == r.num("gz_user_id", 0)));
		s.route("circleposts/create", true, this::createPost);
		s.route("circlenew/create", true, this::createPost);
		s.route("circleposts/postimg", true, this::upload);
		s.route("circlenew/uploadimg", true, this::upload);
		s.route("circleposts/delpage", true, this::deletePost);
		s.route("circleposts/details", false, this::details);
		s.route("circleposts/details_new", false, this::details);
		s.route("circleposts/detailscomment", false, r -> {
			Row p = posts().get(r.num("posts_id", 0));
			return p == null ? Reply.fail("帖子不存在") : Reply.ok(r.page(comments(r, p, false)));
		});
		s.route("circleposts/detailscomment_new", false, r -> {
			Row p = posts().get(r.num("posts_id", 0));
			return p == null ? Reply.fail("帖子不存在") : Reply.ok(Reply.obj("comments", r.page(comments(r, p, true))));
		});
		s.route("circleposts/addcomment", true, this::addComment);
		s.route("circlenew/delcomment", true, this::deleteComment);
		s.route("circleposts/thumb", true, this::like);
		s.route("favorite/collecttz", true, this::collect);
		s.route("favorite/page", true, r -> {
			List<Row> out = new ArrayList<>();
			for (Row f : NewsApi.favourites(store).where(f -> f.num("user_id") == r.user().num("user_id") && f.num("posts_id") > 0)) {
				Row p = posts().get(f.num("posts_id"));
				if (p != null) {
					out.add(0, post(r, p).set("favorite_id", f.num("favorite_id")));
				}
			}
			return Reply.ok(r.page(out));
		});
		s.route("guanzhu/gzuser", true, r -> follow(r, true));
		s.route("guanzhu/qxguanzhu", true, r -> follow(r, false));
		s.route("guanzhu/gzdate", false, this::profile);
		s.route("guanzhu/myfensi", false, r -> people(r, true));
		s.route("guanzhu/myguanzhu", false, r -> people(r, false));
	}

	private Table circles() {
		return store.table("circle", "circle_id");
	}

	private Table posts() {
		return store.table("posts", "posts_id");
	}

	private Table comments() {
		return store.table("comment", "comment_id");
	}

	private Table likes() {
		return store.table("zan", "zan_id");
	}

	private Table follows() {
		return store.table("guanzhu", "guanzhu_id");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private boolean follows(int uid, int other) {
		return follows().first(f -> f.num("user_id") == uid && f.num("gz_user_id") == other) != null;
	}

	private int uid(Req r) {
		Row u = r.user();
		return u == null ? 0 : u.num("user_id");
	}

	private List<Row> circleList(Req r) {
		List<Row> out = new ArrayList<>();
		for (Row c : circles().all()) {
			out.add(circle(r, c));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private List<Integer> members(Row c) {
		if (!(c.get("members") instanceof List)) {
			c.put("members", new ArrayList<Integer>());
		}
		return (List<Integer>) c.get("members");
	}

	private Row circle(Req r, Row c) {
		int id = c.num("circle_id");
		return c.pick("circle_id", "circle_name", "circle_pic", "circle_type").set("user_counts", members(c).size())
				.set("circle_post_counts", posts().where(p -> p.num("circle_id") == id).size())
				.set("guanzhu", members(c).contains(uid(r)) ? 1 : 0);
	}

	private Map<String, Object> joinCircle(Req r) {
		Row c = circles().get(r.num("circle_id", 0));
		if (c == null) {
			return Reply.fail("圈子不存在");
		}
		Integer uid = uid(r);
		boolean join = !members(c).contains(uid);
		if (join) {
			members(c).add(uid);
		} else {
			members(c).remove(uid);
		}
		return Reply.ok(circle(r, c), join ? "加入成功" : "已退出圈子");
	}

	/** A user's display fields: their own member's name and picture, level from points. */
	private Row author(int userId) {
		Row u = store.users().get(userId);
		if (u == null) {
			return Reply.obj("family_name", "已注销用户", "family_headimgurl", "", "user_level_name", "", "user_sign", "");
		}
		Row self = FamilyApi.self(store, u);
		return Reply.obj("family_name", self.str("family_name"), "family_headimgurl", self.str("family_headimgurl"),
				"user_level_name", "LV" + (1 + u.num("points_all") / 100), "user_sign", u.num("user_sign"));
	}

	private int likeOf(int uid, String key, int id) {
		Row z = likes().first(x -> x.num("user_id") == uid && x.num(key) == id);
		return z == null ? 0 : z.num("zan_id");
	}

	private Row post(Req r, Row p) {
		int id = p.num("posts_id"), me = uid(r);
		Row f = NewsApi.favourites(store).first(x -> me > 0 && x.num("user_id") == me && x.num("posts_id") == id);
		Row j = p.pick("posts_id", "user_id", "circle_id", "posts_title", "posts_content", "posts_remark", "created_at",
				"posts_jinghua", "posts_status", "posts_see", "posts_points", "img_data");
		j.putAll(author(p.num("user_id")));
		return j.set("comment_total", comments().where(c -> c.num("posts_id") == id).size())
				.set("zan_total", likes().where(z -> z.num("posts_id") == id).size())
				.set("posts_zan_id", likeOf(me, "posts_id", id)).set("favorite_id", f == null ? 0 : f.num("favorite_id"));
	}

	private List<Row> postList(Req r, Predicate<Row> which) {
		List<Row> out = new ArrayList<>();
		for (Row p : posts().where(which)) {
			out.add(0, post(r, p));
		}
		return r.page(out);
	}

	private Map<String, Object> feed(Req r, Predicate<Row> which) {
		return Reply.ok(postList(r, which));
	}

	/** Lists the app reads as data.posts_data (data "null" when there are none). */
	private Map<String, Object> wrapped(Req r, Predicate<Row> which) {
		List<Row> page = postList(r, which);
		return Reply.ok(page.isEmpty() ? null : Reply.obj("posts_data", page));
	}

	private Map<String, Object> circlePosts(Req r) {
		Row c = circles().get(r.num("circle_id", 0));
		if (c == null) {
			return Reply.fail("圈子不存在");
		}
		return Reply.ok(Reply.obj("circle_data", circle(r, c),
				"posts_data", postList(r, p -> p.num("circle_id") == c.num("circle_id"))));
	}

	private Map<String, Object> upload(Req r) {
		byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
		if (file == null && !r.has("img")) {
			return Reply.fail("请选择图片");
		}
		return Reply.ok(file != null ? store.saveImage("posts", file) : store.saveBase64Image("posts", r.str("img")), "上传成功");
	}

	private Map<String, Object> createPost(Req r) {
		if (circles().get(r.num("circle_id", 0)) == null) {
			return Reply.fail("请选择圈子");
		}
		if (!r.has("title") && !r.has("content")) {
			return Reply.fail("请输入内容");
		}
		List<Row> imgs = new ArrayList<>();
		for (String path : r.list("img")) {
			imgs.add(Reply.obj("pic_server", "", "pic_url", path));
		}
		String text = r.str("content").replaceAll("<[^>]*>", "");
		Row p = posts().insert(Reply.obj("user_id", uid(r), "family_id", r.num("family_id", 0), "circle_id", r.num("circle_id", 0),
				"posts_title", r.str("title"), "posts_content", r.str("content"),
				"posts_remark", text.length() > 60 ? text.substring(0, 60) : text, "created_at", now(), "posts_jinghua", 0,
				"posts_status", 1, "posts_see", 0, "posts_points", 0, "img_data", imgs));
		return Reply.ok(Reply.obj("posts_id", p.num("posts_id")), "发布成功");
	}

	private Map<String, Object> deletePost(Req r) {
		Row p = posts().get(r.num("posts_id", 0));
		if (p == null || p.num("user_id") != uid(r)) {
			return Reply.fail("帖子不存在");
		}
		posts().remove(p.num("posts_id"));
		return Reply.ok("", "删除成功");
	}

	private Map<String, Object> details(Req r) {
		Row p = posts().get(r.num("posts_id", 0));
		if (p == null) {
			return Reply.fail("帖子不存在");
		}
		p.set("posts_see", p.num("posts_see") + 1);
		Row j = post(r, p);
		return Reply.ok(Reply.obj("posts", j, "posts_img", p.get("img_data"), "gz_status", follows(uid(r), p.num("user_id")) ? 1 : 0));
	}

	private Row comment(Req r, Row c, Row p) {
		int id = c.num("comment_id");
		Row j = c.pick("comment_id", "posts_id", "comment_content", "comment_type", "user_id", "family_id", "to_user_id",
				"to_family_id", "to_user_name", "created_at", "comment_points");
		j.putAll(author(c.num("user_id")));
		return j.set("zan_total", likes().where(z -> z.num("comment_id") == id).size())
				.set("comment_zan_id", likeOf(uid(r), "comment_id", id)).set("is_louzhu", c.num("user_id") == p.num("user_id") ? 1 : 0)
				.set("is_delete", c.num("user_id") == uid(r) ? 1 : 0);
	}

	/** Comments of a post, newest first; nested = replies (type 2, with the comment they answer) go under it as zicomments. */
	private List<Row> comments(Req r, Row p, boolean nested) {
		List<Row> out = new ArrayList<>();
		for (Row c : comments().where(c -> c.num("posts_id") == p.num("posts_id") && (!nested || c.num("parent_id") == 0))) {
			Row j = comment(r, c, p);
			if (nested) {
				List<Row> replies = new ArrayList<>();
				for (Row x : comments().where(x -> x.num("parent_id") == c.num("comment_id"))) {
					replies.add(comment(r, x, p));
				}
				j.set("zicomments", replies);
			}
			out.add(0, j);
		}
		return out;
	}

	private Map<String, Object> addComment(Req r) {
		Row p = posts().get(r.num("posts_id", 0));
		if (p == null) {
			return Reply.fail("帖子不存在");
		}
		if (!r.has("content")) {
			return Reply.fail("请输入评论内容");
		}
		int type = r.num("type", 1);
		Row parent = type == 2 ? comments().get(r.num("comment_id", 0)) : null;
		Row c = comments().insert(Reply.obj("posts_id", p.num("posts_id"), "user_id", uid(r), "family_id", r.num("family_id", 0),
				"comment_content", r.str("content"), "comment_type", type, "to_user_id", r.num("to_user_id", 0),
				"to_family_id", r.num("to_family_id", 0), "to_user_name", r.str("to_user_name"), "created_at", now(),
				"comment_points", 0, "parent_id", parent == null ? 0 : parent.num("parent_id") == 0 ? parent.num("comment_id") : parent.num("parent_id")));
		int to = type == 2 ? r.num("to_user_id", 0) : p.num("user_id");
		if (to != uid(r)) {
			NewsApi.push(store, to, "page", type == 2 ? "收到新回复" : "收到新评论", r.str("content"), "", p.str("posts_id"), 6);
		}
		return Reply.ok(Reply.obj("comment_id", c.num("comment_id")), "评论成功");
	}

	private Map<String, Object> deleteComment(Req r) {
		Row c = comments().get(r.num("comment_id", 0));
		if (c == null || c.num("user_id") != uid(r)) {
			return Reply.fail("评论不存在");
		}
		comments().remove(c.num("comment_id"));
		for (Row x : comments().where(x -> x.num("parent_id") == c.num("comment_id"))) {
			comments().remove(x.num("comment_id"));
		}
		return Reply.ok("", "删除成功");
	}

	/** circleposts/thumb: likes a post (posts_id) or a comment (comment_id), once. */
	private Map<String, Object> like(Req r) {
		String key = r.has("comment_id") ? "comment_id" : "posts_id";
		int id = r.num(key, 0);
		Row target = key.equals("posts_id") ? posts().get(id) : comments().get(id);
		if (target == null) {
			return Reply.fail("内容不存在");
		}
		if (likeOf(uid(r), key, id) != 0) {
			return Reply.fail("已经点过赞了");
		}
		likes().insert(Reply.obj("user_id", uid(r), key, id));
		if (target.num("user_id") != uid(r)) {
			NewsApi.push(store, target.num("user_id"), "page", "收到新的赞", author(uid(r)).str("family_name") + "赞了你",
					"", String.valueOf(target.num("posts_id")), 6);
		}
		return Reply.ok(Reply.obj("zan_count", likes().where(z -> z.num(key) == id).size()), "点赞成功");
	}

	private Map<String, Object> collect(Req r) {
		int id = r.num("posts_id", 0);
		if (posts().get(id) == null) {
			return Reply.fail("帖子不存在");
		}
		Table favs = NewsApi.favourites(store);
		Row f = favs.first(x -> x.num("user_id") == uid(r) && x.num("posts_id") == id);
		if (f == null) {
			f = favs.insert(Reply.obj("user_id", uid(r), "family_id", r.num("family_id", 0), "news_id", 0, "posts_id", id));
		}
		return Reply.ok(f.num("favorite_id"), "收藏成功");
	}

	private Map<String, Object> follow(Req r, boolean on) {
		int other = r.num("gz_user_id", 0);
		if (store.users().get(other) == null || other == uid(r)) {
			return Reply.fail("用户不存在");
		}
		Row f = follows().first(x -> x.num("user_id") == uid(r) && x.num("gz_user_id") == other);
		if (on && f == null) {
			follows().insert(Reply.obj("user_id", uid(r), "gz_user_id", other));
			NewsApi.push(store, other, "system", "新的关注", author(uid(r)).str("family_name") + "关注了你", "", "", 0);
		} else if (!on && f != null) {
			follows().remove(f.num("guanzhu_id"));
		}
		return Reply.ok("", on ? "关注成功" : "已取消关注");
	}

	private Map<String, Object> profile(Req r) {
		int other = r.num("gz_user_id", 0);
		if (store.users().get(other) == null) {
			return Reply.fail("用户不存在");
		}
		// guanzhu/*: gz_status 1 = not followed (one-way), 2 = followed (mutual); details_new uses 1/0
		return Reply.ok(Reply.obj("gz_userdata", author(other).set("user_id", other), "gz_status", follows(uid(r), other) ? 2 : 1,
				"gz_count", follows().where(f -> f.num("user_id") == other).size(),
				"fensi_count", follows().where(f -> f.num("gz_user_id") == other).size()));
	}

	/** guanzhu/myfensi (followers) and guanzhu/myguanzhu (followed) of choice_uid, or of the caller. */
	private Map<String, Object> people(Req r, boolean fans) {
		int who = r.num("choice_uid", 0) > 0 ? r.num("choice_uid", 0) : uid(r);
		List<Row> out = new ArrayList<>();
		for (Row f : follows().where(f -> (fans ? f.num("gz_user_id") : f.num("user_id")) == who)) {
			int other = fans ? f.num("user_id") : f.num("gz_user_id");
			// 2 = mutual: the caller and this user follow each other
			out.add(author(other).set("gz_user_id", other).set("gz_status", follows(uid(r), other) && follows(other, uid(r)) ? 2 : 1));
		}
		return Reply.ok(Reply.obj(fans ? "fensi_data" : "guanzhu_data", r.page(out)));
	}
}
