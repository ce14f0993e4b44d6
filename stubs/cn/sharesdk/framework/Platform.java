// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): a social platform used for login/binding and sharing.
// No social app or network here: authorize() and showUser() answer onCancel, unless a test has registered a
// user for the platform with setTestUser(); then they answer onComplete, and showUser's result map holds
// "id", "unionid", "nickname" and "icon" of that user (its id is also the PlatformDb's user id).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private static final Map<String, String[]> testUsers = new HashMap<String, String[]>();

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	/** For tests: the user a login on platform name (e.g. Wechat.NAME) yields; userId null removes it. */
	public static void setTestUser(String name, String userId, String userName, String userIcon) {
		if (userId == null) {
			testUsers.remove(name);
		} else {
			testUsers.put(name, new String[] { userId, userName, userIcon });
		}
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.userId != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	public void SSOSetting(boolean disableSSO) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		if (login(ACTION_AUTHORIZING) && listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	/** Asks for the user's info (account null: the authorised user), authorising first if needed. */
	public void showUser(String account) {
		if (login(ACTION_USER_INFOR) && listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", db.userId);
			res.put("unionid", db.userId);
			res.put("nickname", db.userName);
			res.put("icon", db.userIcon);
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** Fills the db from the registered user; without one the user "cancels" and the listener hears it. */
	private boolean login(int action) {
		String[] user = testUsers.get(getName());
		if (user == null) {
			if (listener != null) {
				listener.onCancel(this, action);
			}
			return false;
		}
		db.userId = user[0];
		db.userName = user[1];
		db.userIcon = user[2];
		return true;
	}

	/** What is shared to one platform; OnekeyShare fills it and the customize callback may change it. */
	public static class ShareParams {
		private String title, text, url, titleUrl, imageUrl, imagePath, site, siteUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getUrl() {
			return url;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getImagePath() {
			return imagePath;
		}

		public String getSite() {
			return site;
		}

		public String getSiteUrl() {
			return siteUrl;
		}
	}
}
