package com.pelvelin.minjian.api;

import android.util.Log;

import org.a.b.a.a.b_2;
import org.springframework.core.NestedRuntimeException;

/**
 * Receives errors raised by REST calls and only logs them, so the failing call is not rethrown
 * here.
 */
public class ExceptionLogger implements b_2 {
    static final String TAG = ExceptionLogger.class.getSimpleName();

    public ExceptionLogger() {
    }

    @Override
    public void a(NestedRuntimeException e) {
        Log.d(TAG, e.toString());
        e.printStackTrace();
    }
}
