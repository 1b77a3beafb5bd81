package com.selvilor.sqleditor;

import android.content.Context;

/**
 * <p>
 * LocaleUtils class.
 * </p>
 */
public final class LocaleUtils {

  
  /**
   * <p>
   * parseLocaleId.
   * </p>
   * 
   * @param ctx
   *            a {@link android.content.Context} object.
   * @return a int.
   */
  static int parseLocaleId(final Context ctx) {
    // Returns 0 with no context. Otherwise the locale string resource must hold an integer, or
    // this throws NumberFormatException.
    return ctx == null ? 0 : Integer
    		.parseInt(ctx.getString(R.string.locale));
  }

}
