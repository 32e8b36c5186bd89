// Stand-in for ShareSDK's Platform: sign-in service not available here. authorize() signs in a
// local account for this platform (made once and kept in the PlatformDb: user id, name, token,
// refresh token) and reports onComplete to the listener on the UI thread, so the app goes on to
// its own third-party-login call with those values.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;

public class Platform {
    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.name = name;
        this.db = new PlatformDb(context, name);
    }

    /** The very name string passed to ShareSDK.getPlatform (callers compare it by reference). */
    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (db.getUserId() == null) {
            db.put("userID", name.toLowerCase() + "_" + randomHex(8));
            db.put("nickname", name + " user");
            db.put("token", randomHex(16));
            db.put("refresh_token", randomHex(16));
        }
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("nickname", db.get("nickname"));
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onComplete(Platform.this, ACTION_AUTHORIZING, res);
            }
        });
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
