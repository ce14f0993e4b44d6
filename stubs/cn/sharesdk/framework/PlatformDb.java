// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the account a Platform is authorised with.
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String userName;
	String userIcon;

	public String getUserId() {
		return userId;
	}
}
