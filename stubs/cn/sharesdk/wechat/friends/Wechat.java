// Stand-in for ShareSDK's WeChat platform: only its name constant, used with
// ShareSDK.getPlatform (sign-in service not available here; see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
