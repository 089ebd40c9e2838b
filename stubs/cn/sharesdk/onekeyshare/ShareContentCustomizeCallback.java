// Stand-in for ShareContentCustomizeCallback of Mob's OnekeyShare (served by no public registry):
// adjusts what is shared to a platform just before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
