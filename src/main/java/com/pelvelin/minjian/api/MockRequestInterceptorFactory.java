/*
 * Creates a MockRequestInterceptor through create(Context), filling prefs with a UserSession built
 * on that context and app with the application singleton. mockEnabled keeps its false default, so
 * requests pass through.
 */
package com.pelvelin.minjian.api;

import android.content.Context;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.UserSession;

public final class MockRequestInterceptorFactory extends MockRequestInterceptor {
  private Context context;

  private MockRequestInterceptorFactory(Context context) {
    this.context = context;
    initialize();
  }

  public static MockRequestInterceptorFactory create(Context context) {
    return new MockRequestInterceptorFactory(context);
  }

  private void initialize() {

  prefs=new UserSession(context);

  app= MyApplication_.getInstance();
  
  }
}
