/*
 * Immutable pair of the small and large notification bitmaps, built either directly or through a
 * builder. The builder's build() checks only the small icon, so largeIcon is optional.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;

import com.nornera.android.core.util.ValidationUtils;

public class NotificationIcons
{
    private final Bitmap icon;
    private final Bitmap largeIcon;

    public NotificationIcons(Bitmap icon, Bitmap largeIcon)
    {
        this.icon = icon;
        this.largeIcon = largeIcon;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public Bitmap getLargeIcon()
    {
        return largeIcon;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Exact class comparison, so an instance of any subclass never equals a NotificationIcons.
        if (o == null || NotificationIcons.class != o.getClass()) return false;

        NotificationIcons that = (NotificationIcons) o;

        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        return largeIcon != null ? largeIcon.equals(that.largeIcon) : that.largeIcon == null;

    }

    @Override
    public int hashCode()
    {
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (largeIcon != null ? largeIcon.hashCode() : 0);
        return result;
    }

    public static class NotificationIconsBuilder
    {
        private Bitmap icon;
        private Bitmap largeIcon;

        /**
         * The setters return void, so builder calls cannot be chained and must be separate
         * statements.
         */
        public void setIcon(Bitmap icon)
        {
            this.icon = icon;
        }

        public void setLargeIcon(Bitmap largeIcon)
        {
            this.largeIcon = largeIcon;
        }

        public NotificationIcons build()
        {
            // largeIcon is passed through unchecked and may be null.
            ValidationUtils.checkNotNull(icon, "Icon");
            return new NotificationIcons(icon, largeIcon);
        }
    }
}
