/*
 * Fills size placeholders in an image URL template with concrete values.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.ValidationUtils;

final class ImageUrls
{

    static String fillPlaceholders(String imageUrl, int width, int height, float dpr)
    {

        // An empty URL is returned unchanged.
        if (ValidationUtils.isEmpty(imageUrl))
        {
            return imageUrl;
        }

        imageUrl = imageUrl.replace("{width}", String.valueOf(width));
        imageUrl = imageUrl.replace("{height}", String.valueOf(height));
        // Floats print through String.valueOf, so a dpr of 2 becomes "2.0" and width 300 becomes
        // "300".
        imageUrl = imageUrl.replace("{dpr}", String.valueOf(dpr));

        return imageUrl;
    }
}
