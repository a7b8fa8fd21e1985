package com.nornera.android.core.data;

import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtils
{

  /**
   * Yields "en" without a country and "en-US" with one; fromTag reverses this form.
   */
  public static String toTag(Locale locale)
  {
    return locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-")
        + locale.getCountry();
  }

  public static Locale fromTag(String locale)
  {
    if (locale.contains("-"))
    {
      // The limit of 2 leaves any further hyphens in the country part.
      String[] components = locale.split("-", 2);

      return new Locale(components[0], components[1]);
    }
    else
    {
      return new Locale(locale);
    }
  }

}
