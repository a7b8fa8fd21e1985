/*
 * Parses an InLoco push payload into a RemoteMessage. parseMap takes the JSON string stored under
 * "in_loco_data". parseJson splits it into the required "content", "actions" and "trackers"
 * objects and turns each into its RemoteMessage part. Placeholders in the content's image URLs are
 * filled with fixed sizes and the density from the DensityProvider. Every key is read with
 * org.json's get methods, so a missing key raises JSONException.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.DensityProvider;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For internal use only
 */
@Instrumented
public final class PushMessageParser {

    /**
     * Read only for getDensity, once for each image URL in parseContent.
     */
    private DensityProvider jsonSource;

    public PushMessageParser(DensityProvider jsonSource) {
        this.jsonSource = jsonSource;
    }

    public RemoteMessage parseMap(Map<String, String> data) throws JSONException {
        // Every other key in the data map is ignored.
        final String inLocoData = data.get("in_loco_data");
        return parseJson(inLocoData);
    }

    RemoteMessage.Trackers parseTrackers(final JSONObject trackersJson) throws JSONException {
        // All three URL arrays must be present even when empty; an empty array becomes an empty
        // list.
        final JSONArray trackerEvent = trackersJson.getJSONArray("received_urls");
        final List<String> receivedUrls = toStringList(trackerEvent);
        final JSONArray impressionUrls = trackersJson.getJSONArray("impression_urls");
        final List<String> impressionList = toStringList(impressionUrls);
        final JSONArray engagedUrls = trackersJson.getJSONArray("engaged_urls");
        final List<String> engagedList = toStringList(engagedUrls);
        return new RemoteMessage.Trackers(receivedUrls, impressionList, engagedList);
    }

    RemoteMessage.Actions parseActions(final JSONObject json) throws JSONException {
        final JSONArray actionsArray = json.getJSONArray("main_action");
        final List<String> main_action = toStringList(actionsArray);
        return new RemoteMessage.Actions(main_action);
    }

    public RemoteMessage parseJson(String inLocoJson) throws JSONException {
        final JSONObject body = JSONObjectInstrumentation.init(inLocoJson);
        final JSONObject bodyContent = body.getJSONObject("content");
        final JSONObject bodyActions = body.getJSONObject("actions");
        final JSONObject bodyTrackers = body.getJSONObject("trackers");
        // All three sections are fetched first and then parsed in order: content, actions,
        // trackers. The first failing step raises the JSONException.
        final RemoteMessage.Content content = parseContent(bodyContent);
        final RemoteMessage.Actions actions = parseActions(bodyActions);
        final RemoteMessage.Trackers trackers = parseTrackers(bodyTrackers);
        return new RemoteMessage(content, actions, trackers);
    }

    RemoteMessage.Content parseContent(final JSONObject json) throws JSONException {

        final RemoteMessage.Content.ContentBuilder builder = new RemoteMessage.Content.ContentBuilder();

        final String title = json.getString("title");
        final String message = json.getString("message");

        // The icon URL is sized 44 by 44 and the image URL 512 by 256, both at the same device
        // density.
        final String icon_url = ImageUrls.fillPlaceholders(
            json.getString("icon_url"), 44, 44, jsonSource.getDensity());

        final String image_url = ImageUrls.fillPlaceholders(
            json.getString("image_url"), 512, 256, jsonSource.getDensity());

        return builder.setTitle(title)
            .setMessage(message)
            .setIconUrl(icon_url)
            .setImageUrl(image_url)
            .build();
    }

    /**
     * Copies the array in order as strings; for example, ["u1","u2"] gives the list [u1, u2].
     */
    private static List<String> toStringList(JSONArray trackerEvent) throws JSONException {

        List<String> receivedUrls = new ArrayList<>();
        for(int i = 0; i < trackerEvent.length(); ++i)
            receivedUrls.add(trackerEvent.getString(i));
        return receivedUrls;
    }
}
