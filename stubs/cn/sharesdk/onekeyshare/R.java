// Stand-in for the R class of ShareSDK's OnekeyShare library (cn.sharesdk.onekeyshare.R): its platform icons
// are the app's drawables of the same names.
package cn.sharesdk.onekeyshare;

public final class R {

	public static final class drawable {
		public static final int ssdk_oks_classic_wechat = com.belvatix.medical.activity.R.drawable.ssdk_oks_classic_wechat;
		public static final int ssdk_oks_classic_wechatmoments = com.belvatix.medical.activity.R.drawable.ssdk_oks_classic_wechatmoments;
		public static final int ssdk_oks_classic_qq = com.belvatix.medical.activity.R.drawable.ssdk_oks_classic_qq;
		public static final int ssdk_oks_classic_qzone = com.belvatix.medical.activity.R.drawable.ssdk_oks_classic_qzone;
	}
}
