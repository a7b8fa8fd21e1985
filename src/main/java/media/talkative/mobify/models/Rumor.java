/*
 * Models a rumor that Gson reads from JSON and that is stored as a database row through
 * SugarRecord. Gson fills the annotated fields, including a plain cover URL and five
 * density-specific cover URLs. equals and hashCode use the same twenty fields, so two instances
 * are equal only when every one matches. The SugarRecord id enters those methods only through
 * mRumorId, whose setter and getter keep it in step with the record id.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

import java.util.Objects;

/**
 * Gson model whose JSON keys are given by the SerializedName annotations; the rumor id has no
 * annotation and mirrors the id held by SugarRecord.
 */
public class Rumor extends SugarRecord {

    /**
     * Boxed Boolean, like every flag here except mCanShare, so it stays null when the JSON omits
     * the key.
     */
    @SerializedName("closed")
    private Boolean mClosed;

    @SerializedName("cover_xhdpi")
    private String mCoverUrlXHDPI;

    @SerializedName("cover_xxhdpi")
    private String mCoverUrlXXHDPI;

    @SerializedName("cover_xxxhdpi")
    private String mCoverUrlXXXHDPI;

    @SerializedName("cover_mdpi")
    private String mCoverUrlMDPI;

    @SerializedName("cover_hdpi")
    private String mCoverUrlHDPI;

    @SerializedName("cover")
    private String mCoverUrl;

    /**
     * Timestamps are kept as raw strings; nothing here parses them, so their format is whatever
     * the JSON carries.
     */
    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("facts")
    private String mFacts;

    @SerializedName("featured")
    private Boolean mFeatured;

    /**
     * Carries no SerializedName key. Besides setMRumorId, it is filled lazily from getId in
     * getMRumorId, and it is the only way the record id takes part in equals and hashCode.
     */
    private Long mRumorId;

    @SerializedName("is_true")
    private Boolean mIsTrue;

    @SerializedName("notify")
    private Boolean mNotify;

    /**
     * The organization is held as a numeric id, not as an object.
     */
    @SerializedName("organization")
    private Long mOrganization;

    /**
     * Primitive, so it defaults to false when the key is missing, and equals compares it with ==
     * rather than Objects.equals.
     */
    @SerializedName("can_share")
    private boolean mCanShare;

    @SerializedName("share_description")
    private String mShareDescription;

    @SerializedName("tags")
    private String mTags;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * The empty constructor lets Sugar ORM and Gson create instances before they fill the fields.
     */
    public Rumor() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a Rumor.
        if (o == null || Rumor.class != o.getClass()) return false;
        Rumor rumor = (Rumor) o;
        // Calling getMRumorId on a loaded record whose mRumorId is null sets that field, which can
        // change the outcome of this comparison and of hashCode afterwards.
        return (mCanShare == rumor.mCanShare &&
                Objects.equals(mClosed, rumor.mClosed) &&
                Objects.equals(mCoverUrl, rumor.mCoverUrl) &&
                Objects.equals(mCoverUrlMDPI, rumor.mCoverUrlMDPI) &&
                Objects.equals(mCoverUrlHDPI, rumor.mCoverUrlHDPI) &&
                Objects.equals(mCoverUrlXHDPI, rumor.mCoverUrlXHDPI) &&
                Objects.equals(mCoverUrlXXHDPI, rumor.mCoverUrlXXHDPI) &&
                Objects.equals(mCoverUrlXXXHDPI, rumor.mCoverUrlXXXHDPI) &&
                Objects.equals(mCreatedAt, rumor.mCreatedAt) &&
                Objects.equals(mDescription, rumor.mDescription) &&
                Objects.equals(mFacts, rumor.mFacts) &&
                Objects.equals(mFeatured, rumor.mFeatured) &&
                Objects.equals(mRumorId, rumor.mRumorId) &&
                Objects.equals(mIsTrue, rumor.mIsTrue) &&
                Objects.equals(mNotify, rumor.mNotify) &&
                Objects.equals(mOrganization, rumor.mOrganization) &&
                Objects.equals(mShareDescription, rumor.mShareDescription) &&
                Objects.equals(mTags, rumor.mTags) &&
                Objects.equals(mTitle, rumor.mTitle) &&
                Objects.equals(mUpdatedAt, rumor.mUpdatedAt));
    }

    @Override
    public int hashCode() {
        // Hashes the same twenty fields that equals compares, so equal rumors get equal hash
        // codes; Objects.hash boxes mCanShare.
        return Objects.hash(mClosed, mCoverUrl, mCoverUrlMDPI, mCoverUrlHDPI, mCoverUrlXHDPI, mCoverUrlXXHDPI, mCoverUrlXXXHDPI, mCreatedAt, mDescription, mFacts, mFeatured, mRumorId, mIsTrue, mNotify, mOrganization, mCanShare, mShareDescription, mTags, mTitle, mUpdatedAt);
    }

    //================================================================================
    // GET & SET
    //================================================================================

    public boolean getCanShare() {
        return mCanShare;
    }

    public Boolean getClosed() {
        return mClosed;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getCoverUrlHDPI() {
        return mCoverUrlHDPI;
    }

    public String getCoverUrlXHDPI() {
        return mCoverUrlXHDPI;
    }

    public String getCoverUrlXXHDPI() {
        return mCoverUrlXXHDPI;
    }

    public String getCoverUrlXXXHDPI() {
        return mCoverUrlXXXHDPI;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFacts() {
        return mFacts;
    }

    public Boolean getFeatured() {
        return mFeatured;
    }

    public Boolean getIsTrue() {
        return mIsTrue;
    }

    public Long getMRumorId() {
        // Falls back to the SugarRecord id when none was set. A row loaded with id 7 and a null
        // mRumorId returns 7 and keeps it for later calls; if both are null, it returns null.
        if (mRumorId == null && getId() != null) {
            mRumorId = getId();
        }
        return mRumorId;
    }

    public Boolean getNotify() {
        return mNotify;
    }

    public Long getOrganization() {
        return mOrganization;
    }

    public String getShareDescription() {
        return mShareDescription;
    }

    public String getTags() {
        return mTags;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getcoverUrlMDPI() {
        return mCoverUrlMDPI;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setCanShare(Boolean canShare) {
        mCanShare = canShare;
    }

    public void setClosed(Boolean closed) {
        mClosed = closed;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public void setCoverUrlHDPI(String coverUrlHDPI) {
        mCoverUrlHDPI = coverUrlHDPI;
    }

    public void setCoverUrlMDPI(String coverUrlMDPI) {
        mCoverUrlMDPI = coverUrlMDPI;
    }

    public void setCoverUrlXHDPI(String coverUrlXHDPI) {
        mCoverUrlXHDPI = coverUrlXHDPI;
    }

    public void setCoverUrlXXHDPI(String coverUrlXXHDPI) {
        mCoverUrlXXHDPI = coverUrlXXHDPI;
    }

    public void setCoverUrlXXXHDPI(String coverUrlXXXHDPI) {
        mCoverUrlXXXHDPI = coverUrlXXXHDPI;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setFacts(String facts) {
        mFacts = facts;
    }

    public void setFeatured(Boolean featured) {
        mFeatured = featured;
    }

    public void setIsTrue(Boolean isTrue) {
        mIsTrue = isTrue;
    }

    public void setMRumorId(Long rumorId) {
        // Writes the SugarRecord id as well, so both hold the same value, for example 42, and a
        // later getMRumorId returns it without using the fallback.
        setId(rumorId);
        mRumorId = rumorId;
    }

    public void setNotify(Boolean notify) {
        mNotify = notify;
    }

    public void setOrganization(Long organization) {
        mOrganization = organization;
    }

    public void setShareDescription(String shareDescription) {
        mShareDescription = shareDescription;
    }

    public void setTags(String tags) {
        mTags = tags;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }
}
