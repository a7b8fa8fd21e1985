/*
 * A kind of badge, holding its badge, description, image and name strings. Gson maps it from JSON,
 * and Sugar ORM can store it. It is Serializable so it can travel with the Badge records that
 * refer to it.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

import java.io.Serializable;

public class BadgeType extends SugarRecord implements Serializable {

    @SerializedName("badge")
    private String mBadge;
    @SerializedName("description")
    private String mDescription;
    /**
     * The image is kept as the raw string from the JSON; nothing here loads it.
     */
    @SerializedName("image")
    private String mImage;
    @SerializedName("name")
    private String mName;

    public String getBadge() {
        return mBadge;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    public String getName() {
        return mName;
    }

    public void setBadge(String badge) {
        this.mBadge = badge;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public void setName(String name) {
        this.mName = name;
    }

}
