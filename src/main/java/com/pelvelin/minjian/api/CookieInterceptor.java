/*
 * An OkHttp interceptor that copies the ss-id, ss-opt and ss-pid cookies from the api's cookie
 * store into a Cookie header on each outgoing request, then continues the chain.
 */
package com.pelvelin.minjian.api;

import com.pelvelin.minjian.ApiClient;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class CookieInterceptor implements Interceptor {

    /**
     * Must be set before the first request. ContextCookieInterceptor sets it to the application
     * singleton.
     */
    ApiClient app;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        Request.Builder builder = original.newBuilder();

        // The three parts join with no spaces, as ss-id=A;ss-opt=B;ss-pid=C;, and a null value is
        // written as the text null.
        builder.addHeader("Cookie", String.format("ss-id=%s;", app.getApi().getCookie("ss-id")) +
                    String.format("ss-opt=%s;", app.getApi().getCookie("ss-opt")) +
                    String.format("ss-pid=%s;", app.getApi().getCookie("ss-pid")));

        return chain.proceed(builder.build());
    }
}
