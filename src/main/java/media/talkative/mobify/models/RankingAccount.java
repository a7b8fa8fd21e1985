/*
 * Holds one account's entry in a ranking, with its points, position, reward and badges, as decoded
 * from JSON and stored through Sugar ORM. getAccounts fetches the other entries of the same
 * ranking from stored OtherRankingAccount rows, keyed by the linked Ranking's server key and
 * sorted by position. The accounts, badges and last modified status are @Ignore fields, kept only
 * in memory.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

public class RankingAccount extends SugarRecord implements Serializable {

    @SerializedName("account")
    private String mAccount;

    @SerializedName("accounts")
    @Ignore
    private List<OtherRankingAccount> mAccounts;

    /**
     * Not stored and never loaded lazily, so after a reload from the table it is null unless set
     * again.
     */
    @SerializedName("badges")
    @Ignore
    private List<Badge> mBadges;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("last_modified_status")
    @Ignore
    private String mLastModifiedStatus;

    @SerializedName("pk")
    private Long mPk;

    @SerializedName("points")
    private Long mPoints;

    @SerializedName("position")
    private Long mPosition;

    /**
     * The linked ranking. getAccounts needs it and uses its pk, not its local id.
     */
    @SerializedName("ranking")
    private Ranking mRanking;

    @SerializedName("rescued")
    private Boolean mRescued;

    @SerializedName("reward")
    private Reward mReward;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    public String getAccount() {
        return mAccount;
    }

    public List<OtherRankingAccount> getAccounts() {
        // Queries only when nothing is cached and a ranking is linked. With no ranking and no list
        // set, the method returns null.
        if (mAccounts == null && mRanking != null) {
            // No group-by or limit, ordered by m_position ascending, so the lowest position number
            // comes first. An empty result is cached like any other and is not queried again.
            mAccounts = SugarRecord.find(OtherRankingAccount.class, "m_ranking = ?", new String[]{String.valueOf(mRanking.getPk())}, null, "m_position ASC", null);
        }

        return mAccounts;
    }

    public List<Badge> getBadges() {
        return mBadges;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getLastModifiedStatus() {
        return mLastModifiedStatus;
    }

    public Long getPk() {
        return mPk;
    }

    public Long getPoints() {
        return mPoints;
    }

    public Long getPosition() {
        return mPosition;
    }

    public Ranking getRanking() {
        return mRanking;
    }

    public Boolean getRescued() {
        return mRescued;
    }

    public Reward getReward() {
        return mReward;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    /**
     * Passing null clears the cache, so the next getAccounts call loads again if a ranking is set.
     */
    public void setAccounts(List<OtherRankingAccount> mAccounts) {
        this.mAccounts = mAccounts;
    }

    public void setBadges(List<Badge> mBadges) {
        this.mBadges = mBadges;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public void setLastModifiedStatus(String mLastModifiedStatus) {
        this.mLastModifiedStatus = mLastModifiedStatus;
    }

    public void setPk(Long mPk) {
        this.mPk = mPk;
    }

    public void setPoints(Long mPoints) {
        this.mPoints = mPoints;
    }

    public void setPosition(Long mPosition) {
        this.mPosition = mPosition;
    }

    public void setRanking(Ranking mRanking) {
        this.mRanking = mRanking;
    }

    public void setRescued(Boolean mRescued) {
        this.mRescued = mRescued;
    }

    public void setReward(Reward mReward) {
        this.mReward = mReward;
    }

    public void setUpdatedAt(String mUpdatedAt) {
        this.mUpdatedAt = mUpdatedAt;
    }
}
