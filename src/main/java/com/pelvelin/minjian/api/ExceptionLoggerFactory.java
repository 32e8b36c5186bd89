/*
 * Creates ExceptionLogger instances through create(Context). The context is stored and initialize
 * adds nothing, so the result logs exactly as ExceptionLogger does.
 */
package com.pelvelin.minjian.api;

import android.content.Context;

public final class ExceptionLoggerFactory extends ExceptionLogger {
  private Context context;

  private ExceptionLoggerFactory(Context context) {
    this.context = context;
    initialize();
  }

  public static ExceptionLoggerFactory create(Context context) {
    return new ExceptionLoggerFactory(context);
  }

  private void initialize() {
  }
}
