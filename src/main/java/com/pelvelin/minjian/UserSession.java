/*
 * Keeps the signed-in user's profile and session cookies in one private preferences file and
 * exposes each value as a typed field: reader methods on the helper itself, and matching writer
 * methods on the nested UserDataItem editor, whose puts are chained and then applied. The
 * application object reads ssId and ssPid to set the client's ss-id and ss-pid cookies. It also
 * keeps guideVersion across a sign-out by reading it before the clear and writing it back
 * afterwards.
 */
package com.pelvelin.minjian;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The signed-in user's session, kept in one app-wide preferences file. A user id of 0 means no
 * one is signed in.
 */
public class UserSession extends SharedPreferencesHelper {

    public UserSession(Context context) {
        // Going through the application context ties the file to the app rather than to whichever
        // screen built the helper.
        super(context.getApplicationContext().getSharedPreferences("UserSession", Context.MODE_PRIVATE));
    }

    /**
     * Each call returns a fresh editor, and its puts land only when the chain ends in apply(), as
     * in ApiClient.clearLogin.
     */
    public UserDataItem edit() {
        return new UserDataItem(this);
    }

    public IntPrefField userId() {
        return intField("userId", 0);
    }

    /**
     * Reads the key "master", the same key the editor's master() writes, so the two method names
     * share one value.
     */
    public BooleanPrefField isMaster() {
        return booleanField("master", false);
    }

    public StringPrefField location() {
        return stringField("location", "");
    }

    /**
     * userLevel and bankCount have no writer on UserDataItem.
     */
    public IntPrefField userLevel() {
        return intField("userLevel", 0);
    }

    public IntPrefField bankCount() {
        return intField("bankCount", 0);
    }

    public StringPrefField guideVersion() {
        return stringField("guideVersion", "");
    }

    public StringPrefField ssId() {
        return stringField("ssId", "");
    }

    public StringPrefField ssPid() {
        return stringField("ssPid", "");
    }

    public static final class UserDataItem extends EditorHelper<UserDataItem> {

        UserDataItem(UserSession session) {
            super(session.getSharedPreferences());
        }

        public IntPrefEditorField<UserDataItem> userId() {
            return intField("userId");
        }

        public BooleanPrefEditorField<UserDataItem> master() {
            return booleanField("master");
        }

        public StringPrefEditorField<UserDataItem> location() {
            return stringField("location");
        }

        public StringPrefEditorField<UserDataItem> guideVersion() {
            return stringField("guideVersion");
        }

        /**
         * account and loginType can be written here but have no reader on UserSession.
         */
        public StringPrefEditorField<UserDataItem> account() {
            return stringField("account");
        }

        public IntPrefEditorField<UserDataItem> loginType() {
            return intField("loginType");
        }

        public StringPrefEditorField<UserDataItem> ssId() {
            return stringField("ssId");
        }

        public StringPrefEditorField<UserDataItem> ssPid() {
            return stringField("ssPid");
        }
    }
}
