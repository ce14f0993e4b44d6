// Part of the API stand-in (ApiServer): accounts — SMS codes, login by code or password, register,
// forgotten/changed password, social-account binding, profile, account type switch, erasing.
package com.belvatix.medical.apistub;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AccountApi implements ApiServer.Area {

	private static final Random RANDOM = new Random();
	/** the social account kinds (bd_type) */
	private static final String[] BIND_TYPES = {"weixin", "weibo", "qq"};
	/** health tags a profile can pick (AccountActivity) */
	private static final String[] TAGS = {"高血压", "糖尿病", "肾病", "孕期", "痛风", "经常熬夜"};

	private Store store;

	@Override
	public void register(ApiServer s) {
		store = s.store;
		s.route("sms/code", false, this::smsCode);
		s.route("site/loginnew", false, this::login);
		s.route("site/login", false, this::login);
		s.route("site/register", false, this::registerUser);
		s.route("site/forgetpwd", false, this::resetPassword);
		s.route("site/bandcheck", false, this::bindCheck);
		s.route("site/banduser", false, this::bindUser);
		s.route("family/mybind", true, this::myBind);
		s.route("family/bind", true, this::bind);
		s.route("family/delbind", true, this::unbind);
		s.route("family/returnself", true, this::self);
		s.route("account/info", true, this::editProfile);
		s.route("switch/account", true, this::switchAccount);
		s.route("erase/account", true, this::erase);
		s.route("site/mobilemessage", true, this::mobileMessage);
	}

	/** The check value the app sends with sms/code (SafeUtils.getMessage): MD5 of the mobile reversed, digits to letters. */
	static String check(String mobile) throws Exception {
		String s = new StringBuilder(mobile).reverse().toString();
		String from = "3720619845", to = "ABCDEFGHIJ";
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			int i = from.indexOf(c);
			b.append(i < 0 ? c : to.charAt(i));
		}
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes())) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}

	private java.util.Map<String, Object> smsCode(Req r) throws Exception {
		String mobile = r.str("mobile");
		if (!mobile.matches("1\\d{10}")) {
			return Reply.fail("手机号格式不正确");
		}
		if (!check(mobile).equalsIgnoreCase(r.str("check"))) {
			return Reply.fail("校验失败");
		}
		if ("register".equals(r.str("for")) && store.userByMobile(mobile) != null) {
			return Reply.fail("该手机号已注册，请直接登录");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		store.smsCodes.put(mobile, code);
		// The code is only kept in the store and printed to the log; no text message is sent to
		// the number, as the app's own service would do.
		ApiServer.log("SMS code for " + mobile + ": " + code);
		return Reply.ok("", "验证码已发送");
	}

	/** Checks (and uses up) the SMS code last sent to mobile. */
	private boolean takeCode(String mobile, String code) {
		if (code.isEmpty() || !code.equals(store.smsCodes.get(mobile))) {
			return false;
		}
		store.smsCodes.remove(mobile);
		return true;
	}

	static Row createUser(Store store, String mobile, String password) {
		Row u = store.users().insert(new Row()
				.set("user_mobile", mobile).set("username", mobile).set("user_nickname", mobile)
				.set("password", password).set("user_email", "").set("sex", 2).set("birth", "0000-00-00")
				.set("height", "").set("weight", "").set("tags", new ArrayList<Integer>())
				.set("mechanism", 0).set("app_type", 0).set("app_name", "")
				.set("weixin", "").set("weibo", "").set("qq", "").set("user_wxunionid", "")
				.set("points", 0).set("points_all", 0).set("user_usertoken", ""));
		int id = u.num("user_id");
		u.set("user_invitecode", Integer.toString(100000 + id * 7, 36).toUpperCase());
		// the content of the user's QR code (MyQrcodeActivity shows its image, barcode/codeinfo reads it)
		u.set("user_code", String.format("HAU%08d", id)).set("user_code_path", "user_code_" + id + ".png");
		FamilyApi.addMember(store, u, 0, new Row().set("family_name", mobile).set("family_mobile", mobile)
				.set("family_isuser", 1).set("family_default", 1));
		ApiServer.log("new account " + mobile + " (user_id " + id + ")");
		return u;
	}

	/** A fresh token and the login reply: data.self, the self member's family_id/headimgurl, data.family[]. */
	static java.util.Map<String, Object> loginReply(Store store, Row u, String message) {
		u.set("user_usertoken", UUID.randomUUID().toString().replace("-", ""));
		return Reply.ok(userData(store, u), message);
	}

	static Row userData(Store store, Row u) {
		int mech = u.num("mechanism");
		Row self = FamilyApi.self(store, u);
		Row data = new Row();
		data.put("self", u.pick("user_nickname", "username", "user_id", "user_mobile", "user_usertoken", "user_email",
				"user_invitecode", "sex", "birth", "user_code_path"));
		data.put("family_headimgurl", self.str("family_headimgurl"));
		data.put("family_id", self.num("family_id"));
		List<Row> family = new ArrayList<>();
		for (Row m : FamilyApi.members(store, u, mech)) {
			family.add(FamilyApi.json(store, m));
		}
		data.put("family", family);
		data.put("app_type", u.num("app_type"));
		data.put("app_name", u.str("app_name"));
		return data;
	}

	private java.util.Map<String, Object> login(Req r) {
		String mobile = r.str("mobile");
		if (mobile.isEmpty()) {
			return Reply.fail("请输入手机号");
		}
		Row u = store.userByMobile(mobile);
		if (r.params.containsKey("password")) {
			if (r.str("password").isEmpty()) {
				return Reply.fail("请输入密码");
			}
			if (u == null) {
				return Reply.fail("该手机号未注册");
			}
			if (!u.str("password").equals(r.str("password"))) {
				return Reply.fail("密码错误");
			}
		} else {
			if (!takeCode(mobile, r.str("code"))) {
				return Reply.fail("验证码错误");
			}
			if (u == null) {
				// logging in by SMS code registers a new number
				u = createUser(store, mobile, "");
			}
		}
		u.set("devisetoken", r.str("devisetoken"));
		return loginReply(store, u, "登录成功");
	}

	private String passwordError(Req r) {
		if (!r.str("mobile").matches("1\\d{10}")) {
			return "手机号格式不正确";
		}
		if (r.str("password").length() < 6) {
			return "密码不能少于6位";
		}
		if (!r.str("password").equals(r.str("repassword"))) {
			return "两次输入的密码不一致";
		}
		return null;
	}

	private java.util.Map<String, Object> registerUser(Req r) {
		String err = passwordError(r);
		if (err != null) {
			return Reply.fail(err);
		}
		if (store.userByMobile(r.str("mobile")) != null) {
			return Reply.fail("该手机号已注册，请直接登录");
		}
		if (!takeCode(r.str("mobile"), r.str("code"))) {
			return Reply.fail("验证码错误");
		}
		createUser(store, r.str("mobile"), r.str("password"));
		return Reply.ok("", "注册成功");
	}

	/** site/forgetpwd: also the password change (PWDActivity); data 0 = done, the old session ends. */
	private java.util.Map<String, Object> resetPassword(Req r) {
		String err = passwordError(r);
		Row u = store.userByMobile(r.str("mobile"));
		if (err == null && u == null) {
			err = "该手机号未注册";
		}
		if (err == null && !takeCode(r.str("mobile"), r.str("code"))) {
			err = "验证码错误";
		}
		if (err != null) {
			java.util.Map<String, Object> f = Reply.fail(err);
			f.put("data", 1);
			return f;
		}
		u.set("password", r.str("password")).set("user_usertoken", "");
		return Reply.ok(0, "密码修改成功，请重新登录");
	}

	private static boolean isBindType(String t) {
		for (String b : BIND_TYPES) {
			if (b.equals(t)) {
				return true;
			}
		}
		return false;
	}

	private Row userByBinding(String type, String value) {
		return store.users().first(u -> !value.isEmpty() && value.equals(u.get(type)));
	}

	private java.util.Map<String, Object> bindCheck(Req r) {
		if (!isBindType(r.str("bd_type")) || !r.has("value")) {
			return Reply.fail("参数错误");
		}
		Row u = userByBinding(r.str("bd_type"), r.str("value"));
		if (u == null) {
			return Reply.fail(16, "请绑定手机号");
		}
		return loginReply(store, u, "登录成功");
	}

	private java.util.Map<String, Object> bindUser(Req r) {
		String type = r.str("bd_type"), mobile = r.str("mobile");
		if (!isBindType(type) || !r.has("value")) {
			return Reply.fail("参数错误");
		}
		if (!takeCode(mobile, r.str("code"))) {
			return Reply.fail("验证码错误");
		}
		if (userByBinding(type, r.str("value")) != null) {
			return Reply.fail("该账号已绑定其他手机号");
		}
		Row u = store.userByMobile(mobile);
		if (u == null) {
			u = createUser(store, mobile, "");
		}
		if (!u.str(type).isEmpty()) {
			return Reply.fail("该手机号已绑定其他账号");
		}
		u.set(type, r.str("value"));
		if (r.has("unionid")) {
			u.set("user_wxunionid", r.str("unionid"));
		}
		return loginReply(store, u, "绑定成功");
	}

	private java.util.Map<String, Object> myBind(Req r) {
		return Reply.ok(r.user().pick(BIND_TYPES));
	}

	private java.util.Map<String, Object> bind(Req r) {
		String type = r.str("bd_type");
		if (!isBindType(type) || !r.has("value")) {
			return Reply.fail("参数错误");
		}
		Row other = userByBinding(type, r.str("value"));
		if (other != null && other != r.user()) {
			return Reply.fail("该账号已绑定其他用户");
		}
		r.user().set(type, r.str("value"));
		if (r.has("user_wxunionid")) {
			r.user().set("user_wxunionid", r.str("user_wxunionid"));
		}
		return Reply.ok("", "绑定成功");
	}

	private java.util.Map<String, Object> unbind(Req r) {
		if (!isBindType(r.str("bd_type"))) {
			return Reply.fail("参数错误");
		}
		r.user().set(r.str("bd_type"), "");
		return Reply.ok("", "解绑成功");
	}

	/** family/returnself: the user flat (getAutoUser) plus the profile AccountActivity shows. */
	private java.util.Map<String, Object> self(Req r) {
		Row u = r.user();
		Row self = FamilyApi.self(store, u);
		Row data = u.pick("user_nickname", "username", "user_id", "user_email", "user_mobile", "sex", "birth",
				"user_code_path", "height", "weight", "user_invitecode");
		data.set("family_id", self.num("family_id")).set("family_headimgurl", self.str("family_headimgurl"))
				.set("family_name", self.str("family_name"));
		List<Row> tags = new ArrayList<>();
		@SuppressWarnings("unchecked")
		List<Integer> mine = (List<Integer>) u.get("tags");
		for (int i = 0; i < TAGS.length; i++) {
			// status 0 = chosen
			tags.add(Reply.obj("tag_id", i + 1, "tag_name", TAGS[i], "status", mine.contains(i + 1) ? 0 : 1));
		}
		data.put("tags_data", tags);
		return Reply.ok(data);
	}

	private java.util.Map<String, Object> editProfile(Req r) {
		Row u = r.user();
		String email = r.str("email");
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Reply.fail("邮箱格式不正确");
		}
		if (r.has("height") && (r.num("height", 0) < 20 || r.num("height", 0) > 250)) {
			return Reply.fail("身高应在20到250厘米之间");
		}
		if (r.has("weight") && (r.num("weight", 0) < 2 || r.num("weight", 0) > 300)) {
			return Reply.fail("体重应在2到300公斤之间");
		}
		Row self = FamilyApi.self(store, u);
		u.set("user_email", email).set("height", r.str("height")).set("weight", r.str("weight"));
		if (r.params.containsKey("sex")) {
			u.set("sex", r.num("sex", 2));
			self.set("family_sex", r.num("sex", 2));
		}
		if (r.has("birth")) {
			u.set("birth", r.str("birth"));
			self.set("family_birth", r.str("birth"));
		}
		if (r.has("name")) {
			u.set("user_nickname", r.str("name"));
			self.set("family_name", r.str("name"));
		}
		self.set("family_height", r.str("height")).set("family_weight", r.str("weight"));
		List<Integer> tags = new ArrayList<>();
		for (String t : r.list("tags")) {
			try {
				int id = Integer.parseInt(t);
				if (id >= 1 && id <= TAGS.length && !tags.contains(id)) {
					tags.add(id);
				}
			} catch (NumberFormatException ignored) {
			}
		}
		u.set("tags", tags);
		if (r.has("headimgurl")) {
			self.set("family_headimgurl", store.saveBase64Image("avatar", r.str("headimgurl")));
		}
		return Reply.ok("", "修改成功");
	}

	/** switch/account: switch_mechanism 1 = institutional, 0 = personal; answers like a login. */
	private java.util.Map<String, Object> switchAccount(Req r) {
		Row u = r.user();
		int to = r.num("switch_mechanism", -1);
		if (to != 0 && to != 1) {
			return Reply.fail("参数错误");
		}
		u.set("mechanism", to);
		if (to == 1 && u.num("app_type") == 0) {
			// first switch: the account's institution side, with its own self member
			u.set("app_type", 1).set("app_name", u.str("user_nickname") + "的机构");
			Row own = FamilyApi.self(store, u);
			FamilyApi.addMember(store, u, 1, new Row().set("family_name", own.str("family_name"))
					.set("family_mobile", u.str("user_mobile")).set("family_isuser", 1).set("family_default", 1));
		}
		return Reply.ok(userData(store, u), "切换成功");
	}

	private java.util.Map<String, Object> erase(Req r) {
		Row u = r.user();
		int uid = u.num("user_id");
		for (Row m : store.families().where(m -> m.num("user_id") == uid)) {
			store.families().remove(m.num("family_id"));
		}
		store.users().remove(uid);
		ApiServer.log("account " + u.str("user_mobile") + " erased");
		return Reply.ok("", "账号已注销");
	}

	private java.util.Map<String, Object> mobileMessage(Req r) {
		r.user().set("device", r.params.get("mobile_brand") + " " + r.params.get("mobile_model") + " "
				+ r.params.get("system_version") + " app " + r.params.get("app_version"));
		return Reply.ok("");
	}
}
