package com.pelvelin.minjian;

import android.content.Context;

/**
 * The name some screens use to build the session preferences; it is the UserSession.
 */
public final class UserSession_ extends UserSession {

    public UserSession_(Context context) {
        super(context);
    }
}
