/*
 * Holds one ranking as decoded from JSON and stored through Sugar ORM, with its open, close and
 * creation times as Date values. Its rewards are not a table column. getRewards returns the list
 * set from JSON or by setRewards; otherwise it loads the stored Reward rows linked by this
 * ranking's server key and keeps them.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Extending SugarRecord gives each instance its own local id and save/find support. That local id
 * is separate from mPk.
 */
public class Ranking extends SugarRecord implements Serializable {

    @SerializedName("close_at")
    private Date mCloseAt;

    @SerializedName("created_at")
    private Date mCreatedAt;

    @SerializedName("open_at")
    private Date mOpenAt;

    @SerializedName("organization")
    private Long mOrganization;

    @SerializedName("owner")
    private String mOwner;

    /**
     * Server key. Rewards here, and other ranking entries in RankingAccount, are looked up by its
     * text rather than by the local SugarRecord id.
     */
    @SerializedName("pk")
    private Long mPk;

    @SerializedName("regulation")
    private String mRegulation;

    @SerializedName("regulation_file")
    private String mRegulationFile;

    @SerializedName("rankingreward_set")
    @Ignore
    private List<Reward> mRewards;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    public Date getCloseAt() {
        return mCloseAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getOpenAt() {
        return mOpenAt;
    }

    public Long getOrganization() {
        return mOrganization;
    }

    public String getOwner() {
        return mOwner;
    }

    public Long getPk() {
        return mPk;
    }

    public String getRegulation() {
        return mRegulation;
    }

    public String getRegulationFile() {
        return mRegulationFile;
    }

    public List<Reward> getRewards() {
        // Loads once. Any non-null list, even an empty one, is returned as it is, so an empty
        // result is not queried again.
        if (mRewards != null) {
            return mRewards;
        }

        // Example: pk 7 runs the query with the argument "7". With pk null, String.valueOf gives
        // the text "null", and that text is the value searched for.
        mRewards = SugarRecord.find(Reward.class, "m_ranking = ?", String.valueOf(getPk()));
        return mRewards;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setCloseAt(Date mCloseAt) {
        this.mCloseAt = mCloseAt;
    }

    public void setCreatedAt(Date mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public void setOpenAt(Date mOpenAt) {
        this.mOpenAt = mOpenAt;
    }

    public void setOrganization(Long mOrganization) {
        this.mOrganization = mOrganization;
    }

    public void setOwner(String mOwner) {
        this.mOwner = mOwner;
    }

    public void setPk(Long mPk) {
        this.mPk = mPk;
    }

    public void setRegulation(String mRegulation) {
        this.mRegulation = mRegulation;
    }

    public void setRegulationFile(String mRegulationFile) {
        this.mRegulationFile = mRegulationFile;
    }

    /**
     * Passing null clears the cached list, so the next getRewards call queries the database again.
     */
    public void setRewards(List<Reward> mRewards) {
        this.mRewards = mRewards;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setUpdatedAt(String mUpdatedAt) {
        this.mUpdatedAt = mUpdatedAt;
    }
}
