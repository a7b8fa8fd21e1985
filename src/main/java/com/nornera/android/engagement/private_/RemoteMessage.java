/*
 * Models a received push message in three parts: the display content, the main action, and tracker
 * URL lists for the received, impression and engaged stages. Content is built through its builder,
 * which checks title, message and iconUrl, while Actions and Trackers wrap lists passed in
 * directly. The RemoteMessage constructor checks every required part again before storing them.
 * All four classes implement Serializable, so a message can be serialized as one object graph.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.ValidationUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class RemoteMessage implements Serializable
{

    private final Content content;
    private final Actions actions;
    private final Trackers trackers;

    /**
     * Checks the content and its title, message and iconUrl, then the actions and the mainAction
     * list, then the trackers and each of their three lists, all before any field is assigned.
     * imageUrl is the only value not checked. Content's private fields are read directly, which
     * Java allows because Content is nested in this class.
     */
    public RemoteMessage(Content content, Actions actions, Trackers trackers)
    {
        //noinspection ConstantConditions
        ValidationUtils.checkNotNull(content, "Content");
        ValidationUtils.checkNotNull((Object) content.title, "Content title");
        ValidationUtils.checkNotNull((Object) content.message, "Content message");
        ValidationUtils.checkNotNull((Object) content.iconUrl, "Content icon");

        //noinspection ConstantConditions
        ValidationUtils.checkNotNull(actions, "Actions");
        ValidationUtils.checkNotNull(actions.getMainAction(), "Actions");

        ValidationUtils.checkNotNull(trackers, "Trackers");
        ValidationUtils.checkNotNull(trackers.getEngagedUrls(), "Engaged Urls");
        ValidationUtils.checkNotNull(trackers.getImpressionUrls(), "Impression Urls");
        ValidationUtils.checkNotNull(trackers.getReceivedUrls(), "Received Urls");

        this.content = content;
        this.actions = actions;
        this.trackers = trackers;
    }

    public Actions getActions()
    {
        return actions;
    }

    public Content getContent()
    {
        return content;
    }

    public Trackers getTrackers()
    {
        return trackers;
    }

    @Override
    public String toString()
    {
        // Delegates to the nested toString methods, so the output includes every content string
        // and all tracker URLs.
        return "RemoteMessage{" +
                "content=" + content +
                ", actions=" + actions +
                ", trackers=" + trackers +
                '}';
    }

    /**
     * Text and image references for one message. imageUrl is optional, while the other three
     * strings are checked in build() and checked again by RemoteMessage.
     */
    public static class Content implements Serializable
    {

        private final String title;
        private final String message;
        private final String iconUrl;
        private final String imageUrl;

        public String getImageUrl()
        {
            return imageUrl;
        }

        public String getTitle()
        {
            return title;
        }

        public String getMessage()
        {
            return message;
        }

        public String getIconUrl()
        {
            return iconUrl;
        }

        @Override
        public String toString()
        {
            return "Content{" +
                    "title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }

        /**
         * Private, so ContentBuilder.build() is the only way to create a Content.
         */
        private Content(ContentBuilder builder)
        {
            title = builder.title;
            message = builder.message;
            iconUrl = builder.iconUrl;
            imageUrl = builder.imageUrl;
        }

        public static class ContentBuilder
        {
            private String title;
            private String message;
            private String iconUrl;
            private String imageUrl;

            public ContentBuilder setTitle(final String title)
            {
                this.title = title;
                return this;
            }

            public ContentBuilder setMessage(final String message)
            {
                this.message = message;
                return this;
            }

            public ContentBuilder setIconUrl(final String iconUrl)
            {
                this.iconUrl = iconUrl;
                return this;
            }

            public ContentBuilder setImageUrl(final String imageUrl)
            {
                this.imageUrl = imageUrl;
                return this;
            }

            public Content build()
            {
                ValidationUtils.checkNotNull(title, "Title");
                ValidationUtils.checkNotNull(message, "Message");
                ValidationUtils.checkNotNull(iconUrl, "Icon Url");

                return new Content(this);
            }
        }
    }

    public static class Actions implements Serializable
    {
        /**
         * The field keeps the very list object passed to the constructor. Java serialization of
         * the message succeeds only if that runtime list is itself serializable, as ArrayList is.
         */
        public List<String> mainAction;

        public Actions(final List<String> mainAction)
        {
            Collections.unmodifiableList(mainAction);

            this.mainAction = mainAction;
        }

        public List<String> getMainAction()
        {
            return mainAction;
        }

        @Override
        public String toString()
        {
            return "Actions{" +
                    "mainAction=" + mainAction +
                    '}';
        }
    }

    /**
     * Groups the tracker URLs into the same three stages that EngagementApi sends through
     * sendReceivedUrls, sendImpressionUrls and sendEngagedUrls. RemoteMessage requires each of the
     * three lists to be present.
     */
    public static class Trackers implements Serializable
    {

        private final List<String> receivedUrls;
        private final List<String> impressionUrls;
        private final List<String> engagedUrls;

        public Trackers(final List<String> receivedUrls, final List<String> impressionUrls, final List<String> engagedUrls)
        {
            Collections.unmodifiableList(receivedUrls);
            Collections.unmodifiableList(impressionUrls);
            Collections.unmodifiableList(engagedUrls);

            // Each field stores the list object the caller passed in, and serialization needs each
            // one to be a serializable list type.
            this.receivedUrls = receivedUrls;
            this.impressionUrls = impressionUrls;
            this.engagedUrls = engagedUrls;
        }

        public List<String> getReceivedUrls()
        {
            return receivedUrls;
        }

        public List<String> getImpressionUrls()
        {
            return impressionUrls;
        }

        public List<String> getEngagedUrls()
        {
            return engagedUrls;
        }

        @Override
        public String toString()
        {
            return "Trackers{" +
                    "receivedUrls=" + receivedUrls +
                    ", impressionUrl=" + impressionUrls +
                    ", engagedUrls=" + engagedUrls +
                    '}';
        }
    }
}
