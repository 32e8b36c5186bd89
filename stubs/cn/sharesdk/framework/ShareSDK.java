// Stand-in for ShareSDK's ShareSDK entry point: no sign-in/share service here. initSDK/stopSDK
// do nothing; getPlatform hands out a local Platform (see Platform) for the given name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context, String appKey) {
    }

    public static void stopSDK() {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context.getApplicationContext() != null ? context.getApplicationContext() : context, name);
    }
}
