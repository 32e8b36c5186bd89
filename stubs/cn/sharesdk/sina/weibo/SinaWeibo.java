// Stand-in for ShareSDK's Sina Weibo platform: only its name constant, used with
// ShareSDK.getPlatform (sign-in service not available here; see cn.sharesdk.framework.Platform).
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
