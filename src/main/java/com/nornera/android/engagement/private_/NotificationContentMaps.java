/*
 * Flattens a message's content into a map holding only its title and message, under the keys title
 * and message; the icon and image URLs are not carried over.
 */
package com.nornera.android.engagement.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificationContentMaps
{
    public static class NotificationContentMapper
    {
        public static Map<String, Serializable> toMap(final RemoteMessage.Content content)
        {
            HashMap<String, Serializable> messageMap = new HashMap<>();
            messageMap.put("title", content.getTitle());
            messageMap.put("message", content.getMessage());
            return messageMap;
        }
    }
}
