package com.nornera.android.core.data;

import android.annotation.SuppressLint;

import com.nornera.android.core.util.ValidationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{

  /**
   * SimpleDateFormat is not thread-safe, so concurrent use of this shared instance needs external
   * synchronization.
   */
  public static final SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" +
          ".SSSZZZZZ",
      Locale.ENGLISH);

  private static final SimpleDateFormat HOUR_FORMAT;

  static
  {
    // Fixed to UTC so hour buckets do not depend on the device's time zone. Example: 0 gives
    // "1970010100".
    HOUR_FORMAT = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
    HOUR_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  @SuppressLint("ObsoleteSdkInt")
  public static String formatIso8601(Date date)
  {
    String dateString = ISO_FORMAT.format(date);
    // Older platforms print the zone offset without a colon
    if (!ValidationUtils.isAtLeastApi18())
    {
      // Example: "+0200" at the end becomes "+02:00".
      dateString = dateString.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
    }
    return dateString;
  }

  public Date currentDate()
  {
    return new Date(currentTimeMillis());
  }

  public static String formatHour(long timestamp)
  {
    Date date = new Date(timestamp);
    return HOUR_FORMAT.format(date);
  }

  public long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }

}
