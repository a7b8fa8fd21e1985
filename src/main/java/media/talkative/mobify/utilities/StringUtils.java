/*
 * Joins and splits arrays on the "__,__" delimiter, checks for null or empty text, and truncates
 * text with a suffix.
 */
package media.talkative.mobify.utilities;

public class StringUtils {

  private static String delimiter = "__,__";

  public static String join(String[] values) {
    StringBuffer sb = new StringBuffer();

    for ( String s : values ) {
      sb.append(s).append(delimiter);
    }
    // Removes just the trailing delimiter: {"a","b"} gives "a__,__b"; an empty array gives "".
    int endIndex = sb.lastIndexOf(delimiter);
    if ( endIndex >= 0 ) {
      sb.delete(endIndex, endIndex + delimiter.length() + 1);
    }
    return sb.toString();
  }

    public static boolean isNotEmpty(String text) {
        return !(text == null || text.isEmpty());
    }

  public static String[] split(String text) {

    return text.split(delimiter);
  }

  public static String truncate(String text, int maxlength, String append) {
    StringBuilder sb = new StringBuilder();
    String result = text.substring(0, Math.min(maxlength, text.length()));

    sb.append(result);
    // truncate("abcdef", 3, "...") gives "abc..."; text of at most maxlength chars is returned
    // unchanged.
    if ( text.length() > maxlength ) {
      sb.append(append);
    }

    return sb.toString();
  }
}
