/*
 * Static lookups keyed by a task's channel string; the returned package name restricts the share
 * intent to one app. Matching is exact and case-sensitive, so a channel that is not listed, or is
 * cased differently, gets null.
 */
package media.talkative.mobify.utilities;

import media.talkative.mobify.R;

/**
 * The app that shares a task's content on its channel, and the badge shown beside a task's points.
 */
public class ShareUtils {

    /** The package of the channel's app; null for a channel that has none, which callers treat as not installed. */
    public static String getAppPackage(String channel) {
        if (channel == null) {
            return null;
        }
        switch (channel) {
            case "whatsapp":
                return "com.whatsapp";
            case "facebook":
                return "com.facebook.katana";
            case "instagram":
                return "com.instagram.android";
            case "linkedin":
                return "com.linkedin.android";
            case "twitter":
                return "com.twitter.android";
            case "youtube":
                return "com.google.android.youtube";
            default:
                return null;
        }
    }

    /** The badge drawn beside a task's points. */
    public static int getScoreBadge(Long points) {
        // Returns the same badge for every points value, including null.
        return R.drawable.ic_badge_reward;
    }
}
