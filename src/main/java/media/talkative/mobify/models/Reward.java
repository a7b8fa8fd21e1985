/*
 * Holds one reward of a ranking as decoded from JSON and stored through Sugar ORM: a position
 * range, points, order, type and display text. Ranking.getRewards finds stored rewards by matching
 * the m_ranking column, which Sugar derives from the mRanking field, against the ranking's pk as
 * text. That field is the only link between a reward and its ranking.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * Extending SugarRecord gives the reward a local id and save support, separate from any key in the
 * JSON.
 */
public class Reward extends SugarRecord implements Serializable {

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("description")
    private String mDescription;

    /**
     * First and last position are boxed Longs taken as given from the JSON. This class does no
     * range check on them and stays null when a key is missing.
     */
    @SerializedName("first_position")
    private Long mFirstPosition;

    @SerializedName("image")
    private String mImage;

    @SerializedName("last_position")
    private Long mLastPosition;

    @SerializedName("order")
    private Long mOrder;

    @SerializedName("points")
    private Long mPoints;

    /**
     * Stored as text. For Ranking.getRewards to find this reward, it must hold the ranking's pk
     * written as a decimal string, for example "7" for pk 7.
     */
    @SerializedName("ranking")
    private String mRanking;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("type")
    private String mType;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getDescription() {
        return mDescription;
    }

    public Long getFirstPosition() {
        return mFirstPosition;
    }

    public String getImage() {
        return mImage;
    }

    public Long getLastPosition() {
        return mLastPosition;
    }

    public Long getOrder() {
        return mOrder;
    }

    public Long getPoints() {
        return mPoints;
    }

    public String getRanking() {
        return mRanking;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setFirstPosition(Long mFirstPosition) {
        this.mFirstPosition = mFirstPosition;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public void setLastPosition(Long mLastPosition) {
        this.mLastPosition = mLastPosition;
    }

    public void setOrder(Long mOrder) {
        this.mOrder = mOrder;
    }

    public void setPoints(Long mPoints) {
        this.mPoints = mPoints;
    }

    /**
     * Changing this value and saving moves the reward into another ranking's query results. A
     * Ranking that already cached its list keeps the old list until setRewards(null) is called.
     */
    public void setRanking(String mRanking) {
        this.mRanking = mRanking;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setUpdatedAt(String mUpdatedAt) {
        this.mUpdatedAt = mUpdatedAt;
    }
}
