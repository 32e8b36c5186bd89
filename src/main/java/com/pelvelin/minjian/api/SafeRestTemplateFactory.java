/*
 * Creates a SafeRestTemplate through create(Context), setting helper to a UserSession on that
 * context and app to the application singleton. The request handling itself is inherited
 * unchanged.
 */
package com.pelvelin.minjian.api;

import android.content.Context;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.UserSession;

public final class SafeRestTemplateFactory extends SafeRestTemplate {
  private Context context;

  private SafeRestTemplateFactory(Context context) {
    this.context = context;
    initialize();
  }

  public static SafeRestTemplateFactory create(Context context) {
    return new SafeRestTemplateFactory(context);
  }

  private void initialize() {

  helper=new UserSession(context);
    app= MyApplication_.getInstance();


  }
}
