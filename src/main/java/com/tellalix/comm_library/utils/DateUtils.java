package com.tellalix.comm_library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps in the app's compact forms: yyyyMMddHHmmss, yyyyMMddHHmm and yyyyMMdd.
 */
public class DateUtils {

  public static String formatNow(String pattern) {
    // A new format on each call, since SimpleDateFormat isn't thread-safe; Locale.US keeps the
    // digits ASCII.
    return new SimpleDateFormat(pattern, Locale.US).format(new Date());
  }

  public static String getNowTimestamp() {
    return formatNow("yyyyMMddHHmmss");
  }

  public static String getNowTimestampMinutes() {
    return formatNow("yyyyMMddHHmm");
  }

  public static String formatDate(Date date) {
    return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
  }

  /**
   * Reads a yyyyMMddHHmmss timestamp; an unreadable one gives the epoch.
   */
  public static Date parse(String timestamp) {
    try {
      // A null timestamp throws NullPointerException, which is caught along with parse failures.
      return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(timestamp);
    } catch (ParseException | NullPointerException e) {
      return new Date(0);
    }
  }
}
