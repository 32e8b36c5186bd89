// Stand-in for ShareSDK's PlatformDb: the per-platform store of the signed-in account. Here it is
// a SharedPreferences file per platform name holding the local account Platform.authorize() makes.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("sharesdk_standin_" + platformName, Context.MODE_PRIVATE);
    }

    /** Any stored value by key, e.g. "refresh_token"; null when absent. */
    public String get(String key) {
        return prefs.getString(key, null);
    }

    void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }
}
