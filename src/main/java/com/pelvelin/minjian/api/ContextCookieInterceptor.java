/*
 * Builds a CookieInterceptor through create(Context) and points its app field at the application
 * singleton, so intercept can read the cookies through it.
 */
package com.pelvelin.minjian.api;

import android.content.Context;

import com.pelvelin.minjian.MyApplication_;

public final class ContextCookieInterceptor extends CookieInterceptor {
  private Context context;

  private ContextCookieInterceptor(Context context) {
    this.context = context;
    initialize();
  }

  public static ContextCookieInterceptor create(Context context) {
    return new ContextCookieInterceptor(context);
  }

  private void initialize() {

  app= MyApplication_.getInstance();
  
  }
}
