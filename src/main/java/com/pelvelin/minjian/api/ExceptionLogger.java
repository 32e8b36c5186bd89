/*
 * A RestErrorHandler that logs each rest client exception at debug level under the class's simple
 * name, then prints its stack trace; it does not rethrow.
 */
package com.pelvelin.minjian.api;

import android.util.Log;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

public class ExceptionLogger implements RestErrorHandler {
    static final String TAG = ExceptionLogger.class.getSimpleName();

    public ExceptionLogger() {
    }

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        Log.d(TAG, e.toString());
        e.printStackTrace();
    }
}
