// Stand-in for OnekeyShare's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare): lets the caller adjust
// the content for the platform picked in the share panel.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
